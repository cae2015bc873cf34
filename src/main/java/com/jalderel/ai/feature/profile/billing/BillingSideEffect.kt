/*
 * One-off effects the billing screen carries out outside of state: opening a URL, showing the
 * manage-on-web toast, or navigating to a pricing tier.
 */
package com.jalderel.ai.feature.profile.billing

import com.jalderel.ai.feature.profile.pricing.PricingTier
import com.jalderel.ai.mvi.SideEffect

sealed class BillingSideEffect : SideEffect {
    data class OpenUrl(val url: String) : BillingSideEffect()
    data object ShowManageHint : BillingSideEffect()
    data class NavigateToPricing(val tier: PricingTier) : BillingSideEffect()
}
