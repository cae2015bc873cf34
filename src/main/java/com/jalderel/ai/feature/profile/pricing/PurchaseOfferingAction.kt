/*
 * Starts a billing purchase for an offering and resets purchase state if it fails.
 */
package com.jalderel.ai.feature.profile.pricing

import com.jalderel.ai.spec.payment.BillingOffering

internal suspend fun PricingDetailActivity.purchaseOfferingAction(offering: BillingOffering) {
    billingService.value.purchase(this, offering).onFailure {
        resetPurchaseState()
    }
}
