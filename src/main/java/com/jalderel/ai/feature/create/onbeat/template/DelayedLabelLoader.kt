/*
 * Waits 300 ms, marks the card list phase as Settled, and then sends LoadLabels at most once,
 * guarded by the flag's compareAndSet.
 */
package com.jalderel.ai.feature.create.onbeat.template

import com.jalderel.ai.cache.ListPhase
import kotlinx.coroutines.delay

internal suspend fun loadLabelsAfterDelay(activity: OnbeatTemplateActivity) {
    delay(300)
    with(activity.cpsm) { setPhase(ListPhase.Settled) }
    // Labels are requested only once per activity.
    if (activity.labelsRequested.compareAndSet(false, true)) {
        activity.intentChannel().send(TemplateUserIntent.LoadLabels)
    }
}
