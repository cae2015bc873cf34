/*
 * Collects store commands into handleCommand while the activity is at least STARTED, restarting
 * that collection after each stop.
 */
package com.jalderel.ai.feature.create.onbeat.template

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun collectWhenStarted(activity: OnbeatTemplateActivity) {
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        activity.store.command.collect { command -> activity.handleCommand(command) }
    }
}
