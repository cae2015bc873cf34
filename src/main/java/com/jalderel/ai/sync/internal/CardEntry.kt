package com.jalderel.ai.sync.internal

import com.jalderel.ai.cache.CardId
import com.jalderel.ai.cache.PlayerVolumeController
import com.jalderel.ai.cache.TemplateData

/**
 * 단일 카드의 metadata.
 *
 * lastObservedAt = 마지막 observe 시각.
 */
internal data class CardEntry(
    val cardId: String,
    val template: TemplateData,
    val visible: Boolean = false,
    val muted: Boolean = false,
    val status: CardStatus = CardStatus.Idle,
    val handle: PlayerVolumeController? = null,
    val lastObservedAt: Long,
)
