package com.jalderel.ai.feature.create.fast.creative

/** How the creative picker shows its options: a card carousel, a four-card sheet or a list sheet. */
enum class FastCreativePresentation {
    CARD_CAROUSEL,
    FOUR_CARD_SHEET,
    LIST_SHEET,
}
