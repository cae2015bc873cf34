/*
 * Collects mvAgentStore side effects into CreateHomeEffectCollector with selector 2 while the view
 * is STARTED. Collection is cancelled on stop and restarts on the next start.
 */
package com.jalderel.ai.feature.create

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class MvAgentSideEffectLauncher(
    private val fragment: CreateHomeFragment,
) {

    suspend fun run() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.mvAgentStore.sideEffects.collect(CreateHomeEffectCollector(fragment, 2))
        }
    }
}
