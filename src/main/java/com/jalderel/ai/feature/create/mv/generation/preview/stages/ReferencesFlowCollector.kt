/*
 * Feeds the view model's references and reference image items to the adapter, emitting again only
 * when either one changes.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import app.quadavik.ui.ReferenceCardAdapter

/** Combines distinct references and reference image items and hands each pair to the adapter. */
internal suspend fun ReferencesFragment.ReferencesFlowCollector(
    adapter: ReferenceCardAdapter,
) {
    // Pairs are built with the image items first and the references second, and the collector
    // receives them in that order.
    combine(
        viewModelDelegate.value.uiStateFlow.map { it.references }.distinctUntilChanged(),
        viewModelDelegate.value.uiStateFlow.map { it.referenceImageItems }.distinctUntilChanged(),
    ) { references, referenceImageItems -> referenceImageItems to references }
        .collect(StageFlowCollector(0, this, adapter))
}
