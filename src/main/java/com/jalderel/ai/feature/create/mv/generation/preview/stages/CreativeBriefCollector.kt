/*
 * Maps each generation UI state to its creative brief and forwards that downstream; a missing
 * brief goes on as null, so the downstream must accept null.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.spec.agent.preview.CreativeBriefData

class CreativeBriefCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<@JvmSuppressWildcards CreativeBriefData?>
) : kotlinx.coroutines.flow.FlowCollector<com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState> {
    override suspend fun emit(value: com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState) {
        downstream.emit(value.creativeBrief)
    }
}
