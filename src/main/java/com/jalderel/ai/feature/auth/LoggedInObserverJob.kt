/*
 * Collects the sheet's logged-in flow and dismisses the sheet on each true value.
 */
package com.jalderel.ai.feature.auth

class LoggedInObserverJob(private val sheet: LoginBottomSheet) {
    suspend fun run() {
        sheet.sessionService.isLoggedInFlow.collect { loggedIn ->
            if (loggedIn) sheet.dismiss()
        }
    }
}
