/*
 * Runs a fresh SideEffectCollector each time the activity reaches STARTED, and cancels it when the
 * activity drops below STARTED.
 */
package com.jalderel.ai.feature.create.onbeat.template

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class SideEffectLauncher(
    private val activity: OnbeatTemplateActivity,
) {
    suspend operator fun invoke() = activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        SideEffectCollector(activity).invoke()
    }
}
