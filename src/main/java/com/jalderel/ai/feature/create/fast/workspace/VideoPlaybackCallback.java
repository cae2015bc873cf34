package com.jalderel.ai.feature.create.fast.workspace;

import playback.PlaybackController;
import state.CoroutineUtils;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 applies the pending playback action, 1 toggles mute, and anything else forwards to
 * fullscreenListener.
 */
public final class VideoPlaybackCallback implements Function0 {
    public final int kind;
    public final VideoPlaybackController controller;

    public VideoPlaybackCallback(VideoPlaybackController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                VideoPlaybackController controller = this.controller;
                androidx.media3.exoplayer.p_2 player = controller.player;
                if (player != null) {
                    // Ordinals 0 and 5 leave the player alone; an ordinal past 5 throws
                    // NoWhenBranchMatchedException.
                    switch (controller.state.action.ordinal()) {
                        case 0:
                        case 5:
                            break;
                        case 1:
                            ((PlaybackController) player).play();
                            break;
                        case 2:
                            ((PlaybackController) player).pause();
                            break;
                        case 3:
                            ((PlaybackController) player).play();
                            break;
                        case 4:
                            // The seek comes before play, so playback starts from the seek target.
                            PlaybackController playback = (PlaybackController) player;
                            playback.seekTo(5, 0L);
                            playback.play();
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }
                return Unit.INSTANCE;
            case 1:
                VideoPlaybackController controller2 = this.controller;
                // Passes 0 when muting and 1 when unmuting.
                boolean nextMuted = !controller2.state.muted;
                androidx.media3.exoplayer.p_2 player2 = controller2.player;
                if (player2 != null) {
                    ((androidx.media3.exoplayer.f0_2) player2).d0(nextMuted ? 0.0F : 1.0F);
                }
                // State is updated even when there is no player, so the stored flag always flips.
                controller2.bindState(CoroutineUtils.reduce(controller2.state, new MuteChanged(nextMuted)));
                return Unit.INSTANCE;
            default:
                Function0 fullscreenListener = this.controller.fullscreenListener;
                if (fullscreenListener != null) {
                    fullscreenListener.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
