/*
 * Runs scene planning collection while the fragment's view is STARTED, reusing the same adapter
 * for each new collector; launch suspends until the view lifecycle is destroyed.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.quadavik.ui.SceneCardAdapter

class ScenePlanningLifecycleLauncher(
    private val fragment: ScenePlanningFragment,
    private val adapter: SceneCardAdapter,
) {
    suspend fun launch() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            ScenePlanningCollector(fragment, adapter).collectScenePlanning()
        }
    }
}
