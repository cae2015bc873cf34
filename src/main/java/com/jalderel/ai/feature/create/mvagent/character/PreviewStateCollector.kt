/*
 * Feeds every value of the view model's stateFlow to a StageFlowCollector built with 5, this
 * fragment and the view.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.view.View
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StageFlowCollector

internal suspend fun FastReferenceAssetPickerDialogFragment.collectPreviewState(view: View) {
    viewModel.stateFlow.collect(StageFlowCollector(5, this, view))
}
