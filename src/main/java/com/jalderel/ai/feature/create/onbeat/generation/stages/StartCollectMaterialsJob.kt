package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.feature.create.mv.generation.StageFlow

suspend fun GenerateMaterialsFragment.startCollectMaterialsJob() {
    // Suspends until the view is destroyed. Collection is cancelled below STARTED and restarts
    // with a fresh collector on return.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        kotlinx.coroutines.flow.m_2.k(StageFlow(viewModel.uiState, 17))
            .collect(MaterialsStateCollector2(this@startCollectMaterialsJob))
    }
}
