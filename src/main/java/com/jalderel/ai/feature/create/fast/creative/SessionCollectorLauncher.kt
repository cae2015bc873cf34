/*
 * Runs collectSessionState only while the fragment's view lifecycle is at least STARTED,
 * restarting it each time STARTED is reached again.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Collect the shared session flow.
 */
internal suspend fun FastCreativeFourCardSheetDialogFragment.launchSessionCollector() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectSessionState()
    }
}
