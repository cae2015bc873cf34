package com.jalderel.ai.cpsm.adapter;

import androidx.media3.exoplayer.f0_2;
import androidx.media3.exoplayer.p_2;

import playback.PlaybackController;

public final class OptionCallback implements Runnable {
    // Selects which player action run() performs.
    public final int kind;
    public final p_2 player;

    public OptionCallback(p_2 player, int i) {
        this.kind = i;
        this.player = player;
    }

    @Override
    public final void run() {
        PlaybackController playbackController;
        // In the cases that cast it, player must be both a PlaybackController and an f0_2, or run
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                ((PlaybackController) this.player).play();
                return;
            case 1:
                // These steps run on one player in this order: pause, seekTo, stop, then w().
                playbackController = (PlaybackController) this.player;
                playbackController.pause();
                playbackController.seekTo(5, 0L);
                playbackController.stop();
                ((f0_2) this.player).w();
                return;
            case 2:
                ((PlaybackController) this.player).pause();
                return;
            default:
                ((f0_2) this.player).S();
                return;
        }
    }
}
