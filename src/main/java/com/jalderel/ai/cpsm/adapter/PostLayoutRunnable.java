package com.jalderel.ai.cpsm.adapter;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * When run, sets the player's volume to the one captured at construction.
 */
public final class PostLayoutRunnable implements Runnable {
    public final ExoPlayer player;
    public final float volume;

    public PostLayoutRunnable(ExoPlayer player, float f) {
        this.player = player;
        this.volume = f;
    }

    @Override
    public final void run() {
        this.player.setVolume(this.volume);
    }
}
