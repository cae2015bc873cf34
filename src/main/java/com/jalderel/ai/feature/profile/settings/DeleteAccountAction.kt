/*
 * Deletes the account through AuthService, then either clears the local session and leaves
 * settings or, on failure, shows a long toast.
 */
package com.jalderel.ai.feature.profile.settings

import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.spec.event.AppEvent
import com.jalderel.ai.spec.event.LogoutReason
import com.jalderel.ai.spec.route.Route

class DeleteAccountAction(
	private val activity: SettingsActivity,
) {
	suspend operator fun invoke() {
		// Only the success branch removes cached_profile and finishes the activity, so a failed
		// delete leaves the user signed in on this screen.
		activity.authService.deleteAccount().fold(
			onSuccess = {
				activity.networkMonitor.prefs.edit().remove("cached_profile").apply()
				activity.sharedEventHolder.eventFlow.emit(AppEvent.UserLoggedOut(LogoutReason.Active))
				activity.navigatorHolder.navigate(activity, Route.Home)
				activity.finish()
			},
			onFailure = {
				Toast.makeText(activity, R.string.settings_delete_account_failed, Toast.LENGTH_LONG)
					.show()
			},
		)
	}
}
