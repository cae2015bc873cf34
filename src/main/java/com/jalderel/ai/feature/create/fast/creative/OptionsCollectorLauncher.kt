/*
 * Runs collectOptionsState only while the fragment's view lifecycle is at least STARTED,
 * restarting it each time STARTED is reached again.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Collect the four-card view state.
 */
internal suspend fun FastCreativeFourCardSheetDialogFragment.launchOptionsCollector() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectOptionsState()
    }
}
