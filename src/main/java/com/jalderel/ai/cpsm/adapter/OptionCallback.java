package com.jalderel.ai.cpsm.adapter;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

public final class OptionCallback implements Runnable {
    // Selects which player action run() performs.
    public final int kind;
    public final ExoPlayer player;

    public OptionCallback(ExoPlayer player, int i) {
        this.kind = i;
        this.player = player;
    }

    @Override
    public final void run() {
        Player playbackController;
        // Every case drives the same player.
        switch (this.kind) {
            case 0:
                this.player.play();
                return;
            case 1:
                // These steps run on one player in this order: pause, seekTo, stop, then clearMediaItems().
                playbackController = this.player;
                playbackController.pause();
                playbackController.seekTo(0L);
                playbackController.stop();
                this.player.clearMediaItems();
                return;
            case 2:
                this.player.pause();
                return;
            default:
                this.player.release();
                return;
        }
    }
}
