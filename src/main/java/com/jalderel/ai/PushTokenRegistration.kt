package com.jalderel.ai

import android.util.Log

/**
 * Registers the push token at startup; a failure is only logged.
 */
class PushTokenRegistration constructor(private val activity: MainActivity, private val token: String) {

    suspend fun register() {
        // Exceptions are logged and not rethrown, so the caller carries on after a failed
        // registration.
        try {
            activity.pushService.registerToken(token)
        } catch (e: Exception) {
            Log.w("Push", "Token registration failed on startup, will retry on next launch", e)
        }
    }
}
