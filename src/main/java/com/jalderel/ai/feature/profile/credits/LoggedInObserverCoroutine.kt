/*
 * Passes each logged-in value from the session to the collector's logged-in branch until the
 * collecting coroutine ends.
 */
package com.jalderel.ai.feature.profile.credits

class LoggedInObserverCoroutine(private val activity: CreditTopUpActivity) {
    suspend fun run() {
        activity.sessionService.isLoggedInFlow.collect(PurchaseStateCollector(activity, 1))
    }
}
