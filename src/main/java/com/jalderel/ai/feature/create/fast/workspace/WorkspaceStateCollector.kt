/*
 * Runs a new FastWorkspaceFlowCollector each time the fragment's view reaches STARTED and cancels
 * it when the view stops. collect suspends until that view lifecycle is destroyed.
 */
package com.jalderel.ai.feature.create.fast.workspace

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.jalderel.ai.ui.widgets.music.MusicPlaybackController

internal class WorkspaceStateCollector(
  private val fragment: FastWorkspaceHostFragment,
  private val controller: MusicPlaybackController,
) {
  suspend fun collect() {
    fragment.viewLifecycleOwner.repeatOnLifecycle(
      Lifecycle.State.STARTED,
    ) {
      FastWorkspaceFlowCollector(fragment, controller).invoke(this)
    }
  }
}
