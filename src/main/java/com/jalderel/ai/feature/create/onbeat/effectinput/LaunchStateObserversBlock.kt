/*
 * While the activity is at least started, renders each UI state through the shared collector in
 * state mode (kind 0).
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun OnbeatEffectInputActivity.launchStateObservers() {
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.uiState.collect(
            OnbeatEffectInputCollector(this@launchStateObservers, 0),
        )
    }
}
