package com.jalderel.ai.feature.profile.pricing

import com.jalderel.ai.R

/**
 * The plans of the pricing pages; [id] is the "tier" extra and argument, matched without case
 * against a plan name (BillingState.findPlan).
 */
enum class PricingTier(val id: String) {
    FREE("free"),
    BASIC("basic"),
    PRO("pro"),
    CREATOR("creator"),
    ULTIMATE("ultimate");

    /** The plan's monthly credit line (a string resource), shown on the billing screen. */
    fun credits(): Int = when (this) {
        FREE -> R.string.tier_free_credits
        BASIC -> R.string.tier_basic_credits
        PRO -> R.string.tier_pro_credits
        CREATOR -> R.string.tier_creator_credits
        ULTIMATE -> R.string.tier_ultimate_credits
    }

    /** The plan's one-line description (a string resource). */
    fun description(): Int = when (this) {
        FREE -> R.string.tier_free_description
        BASIC -> R.string.tier_basic_description
        PRO -> R.string.tier_pro_description
        CREATOR -> R.string.tier_creator_description
        ULTIMATE -> R.string.tier_ultimate_description
    }

    /** The pricing card's shimmer palette: green for the top plan, pink for the creator plan, grey otherwise. */
    enum class Kind { FIRST, SECOND, THIRD }

    fun kind(): Kind = when (this) {
        ULTIMATE -> Kind.FIRST
        CREATOR -> Kind.SECOND
        else -> Kind.THIRD
    }

    /** No plan carries a "best value" badge or a comparison pill, so both stay hidden. */
    fun badgeTextRes(): Int? = null

    fun compareText(): String? = null

    fun compareStyle(): CompareStyle = CompareStyle.NONE

    /** The generation estimates of [PricingData], largest for the top plan. */
    @Suppress("UNCHECKED_CAST")
    fun estimates(): List<String> = when (this) {
        ULTIMATE -> PricingData.generationCountsTop
        CREATOR -> PricingData.generationCountsHigh
        PRO -> PricingData.generationCountsMid
        BASIC -> PricingData.generationCountsLow
        FREE -> emptyList<String>()
    } as List<String>

    /** Basic and free plans list the 720p features, the others the 1080p ones. */
    @Suppress("UNCHECKED_CAST")
    internal fun features(): List<Feature> =
        (if (this == BASIC || this == FREE) PricingData.featuresWith720p else PricingData.featuresWith1080p) as List<Feature>

    /** The music models of [PricingData], with fewer free quotas and more disabled rows down the plans. */
    @Suppress("UNCHECKED_CAST")
    internal fun musicGens(): List<MusicGen> = when (this) {
        ULTIMATE -> PricingData.musicModelsHigh
        CREATOR -> PricingData.musicModelsLow
        PRO -> PricingData.musicModelDisabledMostly
        BASIC, FREE -> PricingData.musicModelAllDisabled
    } as List<MusicGen>

    /** The call-to-action's background and text colour: green with dark text for the top plan, pink otherwise. */
    fun backgroundRes(): Int = if (kind() == Kind.FIRST) R.drawable.bg_cta_green_pill else R.drawable.bg_pricing_pill_pink

    fun textColorRes(): Int = if (kind() == Kind.FIRST) R.color.pricing_cta_text_dark else R.color.profile_text_primary

    /** The green glow line shows on the top plan's card only. */
    fun showDivider(): Boolean = kind() == Kind.FIRST

    companion object {
        /** A null or unknown id gives FREE. */
        fun findById(id: String?): PricingTier = entries.find { it.id == id } ?: FREE
    }
}
