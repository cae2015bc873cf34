/*
 * Pairs a clip list with a selection state unchanged, in a suspending form that suits flow
 * transforms.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import app.quadavik.ui.ClipSelectionState

suspend fun ClipsAndStateCombiner(
    clips: List<@JvmSuppressWildcards Any>,
    state: ClipSelectionState<*>
): Pair<List<@JvmSuppressWildcards Any>, ClipSelectionState<*>> = clips to state
