/*
 * While the activity is at least started, forwards each view-model event to the shared collector
 * in event mode (kind 1).
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun OnbeatEffectInputActivity.launchEventObservers() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.events.collect(
            OnbeatEffectInputCollector(this@launchEventObservers, 1),
        )
    }
}
