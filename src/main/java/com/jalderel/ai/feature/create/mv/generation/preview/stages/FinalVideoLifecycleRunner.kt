package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import com.jalderel.ai.feature.create.mv.generation.StageFlow

internal suspend fun FinalVideoFragment.runFinalVideoLifecycle() {
    // Below STARTED the collection is cancelled; each restart re-collects the whole chain from the
    // start.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        kotlinx.coroutines.flow.m_2.k(StageFlow(viewModel.uiStateFlow, 4))
            .collect(FinalVideoStateCollector(this@runFinalVideoLifecycle))
    }
}
