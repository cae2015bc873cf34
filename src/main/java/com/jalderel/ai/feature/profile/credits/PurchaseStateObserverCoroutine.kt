/*
 * Passes each billing purchase state to the collector's purchase branch until the collecting
 * coroutine ends.
 */
package com.jalderel.ai.feature.profile.credits

class PurchaseStateObserverCoroutine(private val activity: CreditTopUpActivity) {
    suspend fun run() {
        activity.billingService.purchaseState.collect(PurchaseStateCollector(activity, 0))
    }
}
