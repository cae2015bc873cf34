/*
 * Bundles a list with a clip selection state into a Pair, unchanged.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import app.quadavik.ui.ClipSelectionState

internal suspend fun pairListWithSelection(
    list: List<*>,
    selection: ClipSelectionState<*>
): Pair<List<*>, ClipSelectionState<*>> = Pair(list, selection)
