package com.jalderel.ai.feature.create.fast.workspace

import androidx.media3.common.Player
import com.jalderel.ai.ui.widgets.music.MusicPlaybackController
import com.jalderel.ai.ui.widgets.music.PlaybackStatus
import kotlinx.coroutines.flow.update

/**
 * The workspace music section's play/pause button: a playing track pauses; otherwise the loaded
 * track plays (from the start once it has ended). Nothing happens while playback is disabled.
 */
internal fun MusicPlaybackController.playPause() {
    val musicPlayer = player ?: return
    when (state.value.playbackState) {
        PlaybackStatus.PLAYING -> pausePlayback()
        PlaybackStatus.DISABLED -> Unit
        else -> {
            if (state.value.playbackState == PlaybackStatus.ENDED) musicPlayer.seekTo(0L)
            if (musicPlayer.player.playbackState == Player.STATE_IDLE) musicPlayer.player.prepare()
            if (musicPlayer.tryPlay()) mutableState.update { it.copy(playbackState = PlaybackStatus.PLAYING) }
        }
    }
}

/** A tap on timeline segment [index] (start-sorted, as the timeline shows them) jumps to its start. */
internal fun MusicPlaybackController.seekToSegment(index: Int) {
    val segment = state.value.binding.analysis?.segments?.sortedBy { it.startSeconds }?.getOrNull(index) ?: return
    val musicPlayer = player ?: return
    if (musicPlayer.seekTo((segment.startSeconds * 1000).toLong())) {
        mutableState.update { it.copy(currentTimeSeconds = segment.startSeconds) }
    }
}
