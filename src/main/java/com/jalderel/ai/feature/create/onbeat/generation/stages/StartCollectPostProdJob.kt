/*
 * Collects the final-video stage while the view is at least STARTED, cancelling below it and
 * restarting on return; distinctUntilChanged skips consecutive equal states before they reach the
 * collector.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.feature.create.mv.generation.StageFlow
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun OnbeatPostProdFragment.startCollectPostProdJob() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        @Suppress("UNCHECKED_CAST")
        (StageFlow(viewModel.uiState, 19) as kotlinx.coroutines.flow.Flow<app.quadavik.ui.ClipSelectionState<*>>).distinctUntilChanged()
            .collect(PostProdStateCollector(this@startCollectPostProdJob))
    }
}
