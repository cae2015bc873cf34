package com.jalderel.ai.feature.profile.pricing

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

    companion object {
        /** A null or unknown id gives FREE. */
        fun findById(id: String?): PricingTier = entries.find { it.id == id } ?: FREE
    }
}
