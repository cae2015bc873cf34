/*
 * Forwards only the current stage of each MvGenerationUiState to the wrapped collector. A value of
 * any other type throws.
 */
package com.jalderel.ai.feature.create.mv.generation.preview

import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState
import kotlinx.coroutines.flow.FlowCollector

internal class StageMappingCollector(
    private val upstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val c = (value as MvGenerationUiState).currentStage
        upstream.emit(c)
    }
}
