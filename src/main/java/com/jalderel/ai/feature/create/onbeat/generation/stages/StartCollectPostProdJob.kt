package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.feature.create.mv.generation.StageFlow

suspend fun OnbeatPostProdFragment.startCollectPostProdJob() {
    // Cancelled below STARTED and restarted on return, each time with a new collector.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        kotlinx.coroutines.flow.m_2.k(StageFlow(viewModel.uiState, 19))
            .collect(PostProdStateCollector(this@startCollectPostProdJob))
    }
}
