/*
 * Runs the progress loop while the view lifecycle is at least STARTED, and starts it again after
 * each restart.
 */
package com.jalderel.ai.feature.home

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun HomeFragment.collectWhileStarted() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { updateProgress(this@collectWhileStarted) }
}
