/*
 * Reruns the collect job each time the view lifecycle reaches STARTED and cancels it when the view
 * drops below STARTED.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun CreativeBriefFragment.CreativeBriefLifecycleCollector() {
  viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
    // Passes the fragment, not the coroutine scope.
    CreativeBriefCollectJob(this@CreativeBriefLifecycleCollector)
  }
}
