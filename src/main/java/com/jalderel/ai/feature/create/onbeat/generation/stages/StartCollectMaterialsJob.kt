/*
 * Collects the materials stage while the view is at least STARTED, cancelling below it and
 * restarting on return; distinctUntilChanged skips consecutive equal pairs, so the player is not
 * restarted for a repeated value.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.feature.create.mv.generation.StageFlow
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun GenerateMaterialsFragment.startCollectMaterialsJob() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        @Suppress("UNCHECKED_CAST")
        (StageFlow(viewModel.uiState, 17) as kotlinx.coroutines.flow.Flow<Pair<app.quadavik.ui.ClipSelectionState<*>, String>>).distinctUntilChanged()
            .collect(MaterialsStateCollector2(this@startCollectMaterialsJob))
    }
}
