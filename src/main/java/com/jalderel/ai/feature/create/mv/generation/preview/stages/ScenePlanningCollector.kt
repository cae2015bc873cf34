/*
 * Watches two deduplicated StageFlow views of the same UI state and combines them, so
 * StageFlowCollector receives the latest pair with the scene adapter whenever either side changes.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.feature.create.mv.generation.StageFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import app.quadavik.ui.SceneCardAdapter

class ScenePlanningCollector(
    private val fragment: ScenePlanningFragment,
    private val adapter: SceneCardAdapter,
) {
    suspend fun collectScenePlanning() {
        // combine emits nothing until both flows have emitted once, and the cast throws if the
        // delegate holds another view model type.
        StageFlow((fragment.viewModelDelegate.value as MvAgentGenerationViewModel).uiStateFlow, 9).distinctUntilChanged()
            .combine(StageFlow((fragment.viewModelDelegate.value as MvAgentGenerationViewModel).uiStateFlow, 10).distinctUntilChanged()) { scenePlanState, generationState ->
                scenePlanState to generationState
            }
            .collect(StageFlowCollector(1, fragment, adapter))
    }
}
