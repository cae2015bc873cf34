/*
 * Suspends collecting the billing purchase state flow, passing each state to
 * PurchaseStateCollector kind 1.
 */
package com.jalderel.ai.feature.profile.pricing

class PurchaseStateObserver(private val activity: PricingDetailActivity) {
    suspend fun observe() {
        activity.billingService.value.purchaseState.collect(PurchaseStateCollector(activity, 1))
    }
}
