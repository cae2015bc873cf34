/*
 * While the activity is started, routes shared events through LoginEventFilter to
 * PushTokenRegistrar, so each login triggers push token registration.
 */
package com.jalderel.ai

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal object LoginLifecycleCollector {
    suspend fun run(activity: MainActivity) {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.sharedEventHolder.readOnlyFlow.collect(
                LoginEventFilter(PushTokenRegistrar(activity))
            )
        }
    }
}
