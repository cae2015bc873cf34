/*
 * Reads the fragment's lazy ViewModel, resolving it if needed, then collects its stage flow
 * without consecutive duplicates into a collector holding the clip adapter and the fragment.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import app.quadavik.ui.ClipCardAdapter
import com.jalderel.ai.feature.create.mv.generation.StageFlow
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun VideoClipsCollectJob(
    fragment: VideoClipsFragment,
    adapter: ClipCardAdapter
) {
    val viewModel = fragment.viewModelLazy.value
    val upstream = viewModel.uiStateFlow
    StageFlow(upstream, 15)
        .distinctUntilChanged()
        .collect(StageFlowCollector(4, adapter, fragment))
}
