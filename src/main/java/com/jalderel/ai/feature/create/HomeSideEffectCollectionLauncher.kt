/*
 * Collects workspace side effects into CreateHomeEffectCollector with selector 1 while the view is
 * STARTED. Collection is cancelled on stop and restarts on the next start.
 */
package com.jalderel.ai.feature.create

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class HomeSideEffectCollectionLauncher(
    private val fragment: CreateHomeFragment,
) {

    suspend fun run() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.workspaceStore.sideEffects.collect(CreateHomeEffectCollector(fragment, 1))
        }
    }
}
