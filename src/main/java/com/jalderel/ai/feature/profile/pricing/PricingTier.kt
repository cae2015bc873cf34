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

    companion object {
        /** A null or unknown id gives FREE. */
        fun findById(id: String?): PricingTier = entries.find { it.id == id } ?: FREE
    }
}
