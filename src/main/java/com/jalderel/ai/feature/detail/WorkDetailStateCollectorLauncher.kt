/*
 * Runs CollectCommandsCoroutine each time the activity reaches STARTED and cancels it when it
 * stops. Run suspends until the activity is destroyed.
 */
package com.jalderel.ai.feature.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class WorkDetailStateCollectorLauncher(
    private val activity: WorkDetailActivity
) {
    suspend fun run() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {

            CollectCommandsCoroutine(
                activity = activity
            ).run()
        }
    }

}
