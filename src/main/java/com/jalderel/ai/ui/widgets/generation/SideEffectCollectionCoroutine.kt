/*
 * Handles each side effect from the view model with a side-effect-scoped flow collector.
 */
package com.jalderel.ai.ui.widgets.generation

internal suspend fun collectSideEffects(activity: BaseGenerationActivity) {
    activity.viewModel.sideEffects.collect(
        GenerationFlowCollector(activity, GenerationFlowCollector.SIDE_EFFECT_SCOPE)
    )
}
