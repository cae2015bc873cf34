/*
 * Suspends collecting the session's login flow, passing each value to PurchaseStateCollector kind
 * 0.
 */
package com.jalderel.ai.feature.profile.pricing

class LoginStateObserver(private val activity: PricingDetailActivity) {
    suspend fun observe() {
        activity.sessionService.value.isLoggedInFlow.collect(PurchaseStateCollector(activity, 0))
    }
}
