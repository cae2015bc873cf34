/*
 * Forwards only the style framework part of each UI state downstream, passing a missing style
 * framework on as null.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.feature.create.mv.generation.MvGenerationUiState
import com.jalderel.ai.spec.agent.preview.StyleFrameworkData
import kotlinx.coroutines.flow.FlowCollector

class StyleFrameworkEmitter(
    val downstream: FlowCollector<StyleFrameworkData?>,
) : FlowCollector<MvGenerationUiState> {
    override suspend fun emit(value: MvGenerationUiState) {
        downstream.emit(value.styleFramework)
    }
}
