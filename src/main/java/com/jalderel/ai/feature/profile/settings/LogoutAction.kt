/*
 * Signs the user out in a fixed order: server logout, removal of cached_profile, a logged-out
 * event, navigation home, then closing the settings screen.
 */
package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.spec.event.AppEvent
import com.jalderel.ai.spec.event.LogoutReason
import com.jalderel.ai.spec.route.Route

class LogoutAction(
	private val activity: SettingsActivity,
) {
	suspend operator fun invoke() {
		// The local session is cleared even if the server logout fails.
		runCatching { activity.authService.logout() }
		activity.networkMonitor.prefs.edit().remove("cached_profile").apply()
		activity.sharedEventHolder.eventFlow.emit(AppEvent.UserLoggedOut(LogoutReason.Active))
		activity.navigatorHolder.navigate(activity, Route.Home)
		// The activity is finished last, after navigate has already used it as its context.
		activity.finish()
	}
}
