/*
 * Runs a fresh TemplateStateCollector each time the activity reaches STARTED, and cancels it when
 * the activity drops below STARTED.
 */
package com.jalderel.ai.feature.create.onbeat.template

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class TemplateStateLauncher(
    private val activity: OnbeatTemplateActivity,
) {
    suspend operator fun invoke() = activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        TemplateStateCollector(activity).invoke()
    }
}
