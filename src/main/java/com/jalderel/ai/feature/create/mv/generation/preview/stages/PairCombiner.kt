package com.jalderel.ai.feature.create.mv.generation.preview.stages

import app.quadavik.ui.ClipSelectionState

/** Pairs the storyboard state with the feedback states for the combined flow. */
internal fun PairCombiner(
    storyboard: ClipSelectionState<*>,
    feedbackStates: Map<*, *>,
): Pair<ClipSelectionState<*>, Map<*, *>> = Pair(storyboard, feedbackStates)
