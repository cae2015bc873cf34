/*
 * Renders each state from the view model through a state-scoped collector.
 */
package com.jalderel.ai.ui.widgets.generation

internal suspend fun collectState(activity: BaseGenerationActivity) {
    activity.viewModel.state.collect(GenerationFlowCollector(activity, GenerationFlowCollector.STATE_SCOPE))
}
