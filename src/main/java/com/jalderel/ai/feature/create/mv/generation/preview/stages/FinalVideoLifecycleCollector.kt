package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** Collects merge progress events while the view lifecycle is at least STARTED. */
internal suspend fun FinalVideoFragment.FinalVideoLifecycleCollector() {
    // Collection halts while the view is stopped, so events emitted then are not handled here.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { FinalVideoFlowCollector() }
}
