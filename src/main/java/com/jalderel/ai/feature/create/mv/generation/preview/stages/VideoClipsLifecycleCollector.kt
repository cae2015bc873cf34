package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.quadavik.ui.ClipCardAdapter

/**
 * Runs the [VideoClipsFragment] collect job for [adapter] each time the view lifecycle
 * reaches STARTED, cancelling it again when the view stops.
 */
suspend fun VideoClipsFragment.VideoClipsLifecycleCollector(adapter: ClipCardAdapter) {
  // Suspends until the view lifecycle is destroyed, so code after this call in the caller waits
  // until then.
  viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
    VideoClipsCollectJob(this@VideoClipsLifecycleCollector, adapter)
  }
}
