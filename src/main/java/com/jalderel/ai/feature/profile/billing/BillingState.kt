package com.jalderel.ai.feature.profile.billing

import com.jalderel.ai.feature.profile.pricing.PricingTier

/**
 * Billing screen state. [planName] is never changed by a ResultIntent.
 * [price] / [endTimestampMs] are null until [BillingResultIntent.DetailLoaded];
 * [isPortalLoading] coalesces repeat Manage Billing taps.
 */
data class BillingState(
    val planName: String,
    val price: String? = null,
    val endTimestampMs: Long? = null,
    val isPortalLoading: Boolean = false,
) {
    /** Resolves [planName] to the [PricingTier] with the same id, ignoring case and surrounding whitespace; null if none matches. */
    fun findPlan(): PricingTier? =
        PricingTier.values().firstOrNull { it.id.equals(planName.trim(), ignoreCase = true) }
}
