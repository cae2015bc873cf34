package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Runs the [MusicAnalysisFragment] collect job each time the view lifecycle reaches
 * STARTED, cancelling it again when the view stops.
 */
suspend fun MusicAnalysisFragment.MusicAnalysisLifecycleCollector() {
  // Suspends until the view lifecycle is destroyed, and the job restarts fresh after each stop.
  viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
    MusicAnalysisCollectJob(this@MusicAnalysisLifecycleCollector)
  }
}
