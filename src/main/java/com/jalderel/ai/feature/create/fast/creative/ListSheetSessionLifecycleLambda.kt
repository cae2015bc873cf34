/*
 * Collects the current session into a kind-0 ListSheetFlowCollector only while the sheet's view
 * lifecycle is at least STARTED, resuming after each restart.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ListSheetSessionLifecycleLambda(private val fragment: FastCreativeListSheetDialogFragment) {
    suspend operator fun invoke() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.sessionService.currentSession.collect(ListSheetFlowCollector(fragment, 0))
        }
    }
}
