package com.jalderel.ai

import android.content.Intent
import com.jalderel.ai.feature.auth.LoginActivity
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.spec.event.AppEvent
import com.jalderel.ai.spec.event.LogoutReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

// Receives UserLoggedOut: unregisters the push token in the background and clears pending login
// actions, then branches on LogoutReason — Active switches the activity to ExternalPage mode if
// it is not already there, while SessionExpired opens LoginActivity once.
class LogoutEventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
) : FlowCollector<AppEvent.UserLoggedOut> {
    override suspend fun emit(value: AppEvent.UserLoggedOut) {
        // Launched rather than awaited so a slow unregister never delays the mode switch or the
        // login screen.
        scope.launch {
            try {
                activity.pushService.unregisterToken()
            } catch (e: Exception) {
                // Failures while unregistering are ignored.
            }
        }
        // Cleared for both logout reasons, before branching.
        LoginPendingActionStore.clear()
        when (value.reason) {
            LogoutReason.Active -> if (activity.mode != ActivityMode.ExternalPage) {
                activity.setMode(ActivityMode.ExternalPage)
            }
            LogoutReason.SessionExpired -> {
                // The flag is set before starting, so repeated SessionExpired events open the
                // login screen only once per activity instance.
                if (!activity.sessionExpiredShown) {
                    activity.sessionExpiredShown = true
                    LoginPendingActionStore.clear()
                    val intent = Intent(activity, LoginActivity::class.java)
                    // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity instead of
                    // stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    activity.startActivity(intent)
                }
            }
        }
    }
}
