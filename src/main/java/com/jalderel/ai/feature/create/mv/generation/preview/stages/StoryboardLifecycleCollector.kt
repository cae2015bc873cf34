package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.quadavik.ui.StoryboardFrameAdapter

/** Runs the storyboard collector while the view lifecycle is at least STARTED. */
suspend fun StoryboardFragment.StoryboardLifecycleCollector(adapter: StoryboardFrameAdapter) {
    // The combined flow is rebuilt on every START, so collection always begins again after a stop.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { StoryboardFlowCollector(adapter) }
}
