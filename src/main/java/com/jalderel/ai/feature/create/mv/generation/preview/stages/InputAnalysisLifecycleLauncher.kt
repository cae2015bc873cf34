/*
 * Collects input analysis state only while the fragment's view is STARTED; stopping cancels it,
 * and each restart builds a fresh collector.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class InputAnalysisLifecycleLauncher(private val fragment: InputAnalysisFragment) {
    suspend fun launch() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            InputAnalysisCollector(fragment).collectInputAnalysis()
        }
    }
}
