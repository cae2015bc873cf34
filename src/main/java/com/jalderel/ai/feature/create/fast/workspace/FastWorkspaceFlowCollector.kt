package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.ui.widgets.music.MusicPlaybackController
import kotlinx.coroutines.CoroutineScope

// Forwards every playback state of the controller to the fragment; never completes.
internal class FastWorkspaceFlowCollector(
    private val fragment: FastWorkspaceHostFragment,
    private val controller: MusicPlaybackController
) {
    /**
     * playbackState's collect never returns, so this only ends when the calling coroutine is
     * cancelled.
     */
    suspend operator fun invoke(scope: CoroutineScope): Nothing {
        controller.state.collect { playbackState ->
            fragment.updateTrackPreviewPlaybackState(playbackState)
        }
    }
}
