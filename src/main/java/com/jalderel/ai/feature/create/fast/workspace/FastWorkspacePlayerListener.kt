/*
 * Maps ExoPlayer callbacks onto the workspace player's PlaybackState by reducing a
 * PlaybackStateChangedEvent and binding the result. Each listener is tied to one player and one
 * media generation. Every callback is dropped unless the controller still uses that exact player
 * and that pending generation, so callbacks from replaced media cannot overwrite the current
 * state.
 */
package com.jalderel.ai.feature.create.fast.workspace

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class FastWorkspacePlayerListener(
    private val generation: Int,
    private val controller: WorkspacePlayerView,
    private val player: ExoPlayer,
) : Player.Listener {

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Ignore callbacks from a player that is no longer the current one.
        if (generation != controller.pendingMediaGeneration || controller.player !== player) {
            return
        }
        // A stop is only acted on if the state was PLAYING, so LOADING, ENDED or ERROR are not
        // turned into PAUSED.
        if (!isPlaying && controller.state.playbackState != PlaybackState.PLAYING) {
            return
        }
        // Only a ready player yields PLAYING or PAUSED here; buffering and end are handled in
        // onPlaybackStateChanged.
        if (player.playbackState == Player.STATE_READY) {
            val state = if (isPlaying) PlaybackState.PLAYING else PlaybackState.PAUSED
            controller.bindState(controller.state.reduce(PlaybackStateChangedEvent(state)))
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (generation != controller.pendingMediaGeneration || controller.player !== player) {
            return
        }
        val state = when (playbackState) {
            Player.STATE_BUFFERING -> PlaybackState.LOADING
            Player.STATE_READY -> {
                if (player.isPlaying) {
                    PlaybackState.PLAYING
                } else {
                    // A ready but idle player keeps PAUSED or ENDED, so a READY report does not
                    // undo them.
                    when (controller.state.playbackState) {
                        PlaybackState.PAUSED, PlaybackState.ENDED -> controller.state.playbackState
                        else -> PlaybackState.READY
                    }
                }
            }
            Player.STATE_ENDED -> PlaybackState.ENDED
            else -> PlaybackState.LOADING
        }
        controller.bindState(controller.state.reduce(PlaybackStateChangedEvent(state)))
    }

    override fun onPlayerError(error: PlaybackException) {
        if (generation != controller.pendingMediaGeneration || controller.player !== player) {
            return
        }
        controller.bindState(controller.state.reduce(PlaybackStateChangedEvent(PlaybackState.ERROR)))
    }
}
