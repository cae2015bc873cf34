package app.player.state

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import app.player.error.PreviewError

class PlaybackEventListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Events arriving while no track is current are ignored, so state is only ever written
            // for a known track id.
            val trackId = AudioPreviewPool.currentTrackId ?: return
            when (playbackState) {
                // At the end of a track, rewind and report paused at 0 unless a pending track is set.
                Player.STATE_ENDED -> if (AudioPreviewPool.pendingTrack == null) {
                    AudioPreviewPool.player?.seekTo(0L)
                    // Reports 0 to match the seek just made, not the player's position.
                    AudioPreviewPool.state.value = Paused(trackId, positionMs = 0L)
                }
                Player.STATE_BUFFERING -> {
                    AudioPreviewPool.state.value = Loading(trackId)
                }
                Player.STATE_READY -> {
                    // Only broadcast Playing if the player is actually playing.
                    if (AudioPreviewPool.player?.isPlaying == true) {
                        AudioPreviewPool.state.value = Playing(
                            trackId,
                            AudioPreviewPool.player?.currentPosition ?: 0L,
                        )
                    }
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val trackId = AudioPreviewPool.currentTrackId ?: return
            if (isPlaying) {
                // Position falls back to 0 when there is no player, since Playing needs a non-null
                // position.
                AudioPreviewPool.state.value = Playing(
                    trackId,
                    positionMs = AudioPreviewPool.player?.currentPosition ?: 0L,
                )
                // Restart the position poller while playback is running.
                AudioPreviewPool.handler.removeCallbacks(AudioPreviewPool.positionPoller)
                // Removing first keeps only one poller queued; the first poll runs 50 ms later.
                AudioPreviewPool.handler.postDelayed(AudioPreviewPool.positionPoller, 50L)
            } else {
                AudioPreviewPool.handler.removeCallbacks(AudioPreviewPool.positionPoller)
                // Don't overwrite a Loading or Error state with Paused.
                if (AudioPreviewPool.state.value !is Loading && AudioPreviewPool.state.value !is Errors) {
                    // Position is null here when there is no player.
                    AudioPreviewPool.state.value = Paused(trackId, positionMs = AudioPreviewPool.player?.currentPosition)
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            val trackId = AudioPreviewPool.currentTrackId ?: return

            // Map the error code to a known variant; any other code becomes UnknownError
            // carrying the code's name.
            val mappedError: PreviewError = when (error.errorCode) {
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
                PlaybackException.ERROR_CODE_IO_NO_PERMISSION,
                -> PlaybackErrors.NETWORK_ERROR
                PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE,
                PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
                PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
                -> PlaybackErrors.SOURCE_ERROR
                PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
                PlaybackException.ERROR_CODE_DECODING_FAILED,
                PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED,
                -> PlaybackErrors.DECODER_ERROR
                else -> UnknownError(PlaybackException.getErrorCodeName(error.errorCode))
            }
            // The Error state is published before reset, so it stays tied to the track that
            // failed.
            AudioPreviewPool.state.value = Errors(trackId = trackId, error = mappedError)
            AudioPreviewPool.reset()
            // Stop the poller so it doesn't overwrite the Error state.
            AudioPreviewPool.handler.removeCallbacks(AudioPreviewPool.positionPoller)
        }

    }
