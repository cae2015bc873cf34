/*
 * Lets one playback session push seek and play/pause changes into a shared MusicPlaybackController
 * state flow, but only while the controller still reports its token and source key as current, so
 * a stale session changes nothing. Each state write is a read, copy and compareAndSet loop that
 * retries when another writer changed the value in between, keeping every other field of
 * MusicTrackUiState as it was. Pausing also clears the controller's play-when-prepared flag and
 * stops the player it holds.
 */
package com.jalderel.ai.ui.widgets.music;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class PlaybackSession {
    public final MusicPlaybackController controller;

    /**
     * Together with sourceKey, identifies this session; isCurrentSession compares both before any
     * write.
     */
    public final long token;

    public final SourceKey sourceKey;

    public final void seekTo(long timeMs) {
        long token = this.token;
        SourceKey sourceKey = this.sourceKey;
        MusicPlaybackController musicPlaybackController = this.controller;
        if (musicPlaybackController.isCurrentSession(token, sourceKey)) {
            MutableStateFlow stateFlow = musicPlaybackController.getMutableState();
            while (true) {
                Object value = stateFlow.getValue();
                MusicTrackUiState musicTrackUiState = (MusicTrackUiState) value;
                double durationSeconds = musicTrackUiState.getDurationSeconds();
                // Negative requested times fall back to 0.
                long positionMs = 0L;
                if (timeMs >= 0L) {
                    positionMs = timeMs;
                }
                // For example 125000 ms gives 125.0 s, which the clamp below lowers to 90.0 when
                // the duration is 90.0, while -50 ms becomes 0.0.
                double positionSeconds = positionMs / 1000.0;
                // Clamp the new position to the duration once the duration is known
                if (durationSeconds > 0.0) {
                    if (positionSeconds > durationSeconds) {
                        positionSeconds = durationSeconds;
                    }
                }
                // Only currentTimeSeconds is replaced; if compareAndSet fails because the value
                // changed, the loop rereads it and recomputes the clamp against the newer
                // duration.
                if (stateFlow.compareAndSet(value, musicTrackUiState.copy(musicTrackUiState.getBinding(), musicTrackUiState.getGeneration(), musicTrackUiState.getSourceFingerprint(), musicTrackUiState.getContentState(), musicTrackUiState.getWaveformState(), musicTrackUiState.getWaveform(), musicTrackUiState.getPlaybackState(), positionSeconds, musicTrackUiState.getDurationSeconds(), musicTrackUiState.getLastDiagnostic()))) {
                    return;
                }
            }
        }
    }

    public PlaybackSession(MusicPlaybackController musicPlaybackController, long token, SourceKey sourceKey) {
        this.controller = musicPlaybackController;
        this.token = token;
        this.sourceKey = sourceKey;
    }

    public final void setPlaying(boolean playing) {
        long token = this.token;
        SourceKey sourceKey = this.sourceKey;
        MusicPlaybackController musicPlaybackController = this.controller;
        if (musicPlaybackController.isCurrentSession(token, sourceKey)) {
            MutableStateFlow stateFlow = musicPlaybackController.getMutableState();
            // Playing only marks the state PLAYING; this method does not start the player itself.
            if (playing) {
                while (true) {
                    Object value = stateFlow.getValue();
                    MusicTrackUiState musicTrackUiState = (MusicTrackUiState) value;
                    if (stateFlow.compareAndSet(value, musicTrackUiState.copy(musicTrackUiState.getBinding(), musicTrackUiState.getGeneration(), musicTrackUiState.getSourceFingerprint(), musicTrackUiState.getContentState(), musicTrackUiState.getWaveformState(), musicTrackUiState.getWaveform(), PlaybackStatus.PLAYING, musicTrackUiState.getCurrentTimeSeconds(), musicTrackUiState.getDurationSeconds(), musicTrackUiState.getLastDiagnostic()))) {
                        return;
                    }
                }
            } else {
                // A pause request during PREPARING is dropped entirely, leaving playWhenPrepared and
                // the state unchanged.
                if (((MusicTrackUiState) stateFlow.getValue()).getPlaybackState() == PlaybackStatus.PREPARING) {
                    return;
                }
                musicPlaybackController.setPlayWhenPrepared(false);
                // Captured once before the loop, so the stop decision below follows the state as
                // first read, even if a retry sees a different value.
                boolean wasPlaying = ((MusicTrackUiState) stateFlow.getValue()).getPlaybackState() == PlaybackStatus.PLAYING;
                while (true) {
                    Object value2 = stateFlow.getValue();
                    MusicTrackUiState musicTrackUiState2 = (MusicTrackUiState) value2;
                    // An ENDED state is kept as it is; compareAndSet then writes back the same
                    // object, which still ends the loop.
                    if (musicTrackUiState2.getPlaybackState() != PlaybackStatus.ENDED) {
                        musicTrackUiState2 = musicTrackUiState2.copy(musicTrackUiState2.getBinding(), musicTrackUiState2.getGeneration(), musicTrackUiState2.getSourceFingerprint(), musicTrackUiState2.getContentState(), musicTrackUiState2.getWaveformState(), musicTrackUiState2.getWaveform(), PlaybackStatus.PAUSED, musicTrackUiState2.getCurrentTimeSeconds(), musicTrackUiState2.getDurationSeconds(), musicTrackUiState2.getLastDiagnostic());
                    }
                    if (stateFlow.compareAndSet(value2, musicTrackUiState2)) {
                        break;
                    }
                }
                // Only stop the underlying player when it was actually playing
                if (wasPlaying) {
                    // The player may be null or already released; in either case the state change
                    // above is the only effect.
                    MusicPlayer musicPlayer = musicPlaybackController.getPlayer();
                    if (musicPlayer != null) {
                        androidx.media3.exoplayer.ExoPlayer exoPlayer = musicPlayer.player;
                        if (!musicPlayer.released) {
                            // playWhenReady is cleared as well as stopping, since ExoPlayer keeps
                            // that flag across stop and would otherwise play once prepared again.
                            exoPlayer.setPlayWhenReady(false);
                            exoPlayer.stop();
                        }
                    }
                }
            }
        }
    }
}
