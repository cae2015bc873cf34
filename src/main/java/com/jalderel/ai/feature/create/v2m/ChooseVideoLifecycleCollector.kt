/*
 * Feeds the trim store's side effects to a ScreenStateCollector for the choose-video activity.
 */
package com.jalderel.ai.feature.create.v2m

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.slidingpanelayout.widget.ScreenStateCollector

class ChooseVideoLifecycleCollector(
    private val activity: V2mChooseVideoActivity,
) {
    suspend fun collect() {
        // Collection stops below STARTED and restarts on each return; collect() suspends until the
        // lifecycle is destroyed.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.trimStore.value.sideEffects.collect(ScreenStateCollector(activity, 17))
        }
    }
}
