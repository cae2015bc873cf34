/*
 * While the storyboard view is at least STARTED, forwards each viewModel.statusEvents value to a
 * ScreenStateCollector built for this fragment.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun StoryboardFragment.runStoryboardLifecycle() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.statusEvents.collect(androidx.slidingpanelayout.widget.ScreenStateCollector(this@runStoryboardLifecycle, 9))
    }
}
