package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** Runs the final video collect job while the view lifecycle is at least STARTED. */
internal suspend fun FinalVideoFragment.FinalVideoStartCollector() {
    // The block is cancelled when the view stops and starts again from scratch on the next START.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { collectFinalVideoMerge(this@FinalVideoStartCollector) }
}
