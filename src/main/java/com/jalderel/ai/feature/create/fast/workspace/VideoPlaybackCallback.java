/*
 * Callback object for a player view's controls, chosen by kind: 0 drives the player from the
 * current playback state, 1 toggles mute, and any other kind calls the fullscreen listener if one
 * is set. Toggling mute updates both the player volume and the view's state through
 * WorkspacePlayerViewKt.reduce.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VideoPlaybackCallback implements Function0 {
    public final int kind;
    public final WorkspacePlayerView controller;

    public VideoPlaybackCallback(WorkspacePlayerView controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                WorkspacePlayerView controller = this.controller;
                ExoPlayer player = controller.getPlayer();
                // Without a player, the click does nothing.
                if (player != null) {
                    // Actions follow the playback state ordinal: 0 and 5 do nothing, 1 and 3 play,
                    // 2 pauses, and 4 seeks to the start then plays. Any ordinal above 5 throws
                    // NoWhenBranchMatchedException.
                    switch (controller.getState().getPlayback().ordinal()) {
                        case 0:
                        case 5:
                            break;
                        case 1:
                            player.play();
                            break;
                        case 2:
                            player.pause();
                            break;
                        case 3:
                            player.play();
                            break;
                        case 4:
                            player.seekTo(0L);
                            player.play();
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }
                return Unit.INSTANCE;
            case 1:
                WorkspacePlayerView controller2 = this.controller;
                // The new flag comes from the bound state, not from the player, so two clicks
                // restore the original value.
                boolean nextMuted = !controller2.getState().isMuted();
                ExoPlayer player2 = controller2.getPlayer();
                if (player2 != null) {
                    player2.setVolume(nextMuted ? 0.0F : 1.0F);
                }
                // The state is rebound even when there is no player, so the view shows the new
                // mute flag either way.
                controller2.bindState(WorkspacePlayerViewKt.reduce(controller2.getState(), new MuteChanged(nextMuted)));
                return Unit.INSTANCE;
            default:
                Function0 fullscreenListener = this.controller.getFullscreenListener();
                if (fullscreenListener != null) {
                    fullscreenListener.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
