/*
 * Handles each UserLoggedIn event by registering the stored push token with the push service.
 */
package com.jalderel.ai

import com.jalderel.ai.spec.event.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class PushTokenRegistrar(
    private val activity: MainActivity
) : FlowCollector<AppEvent.UserLoggedIn> {
    override suspend fun emit(value: AppEvent.UserLoggedIn) {
        registerPushToken()
    }

    private suspend fun registerPushToken() {
        // Cleared first, so the flag ends false even when no token is stored.
        activity.pushRegistrationPending = false
        val token = activity.pushService.getStoredToken() ?: return
        activity.pushService.registerToken(token)
    }
}
