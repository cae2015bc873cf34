package com.jalderel.ai.cpsm.adapter;

import androidx.media3.exoplayer.f0_2;
import androidx.media3.exoplayer.p_2;

/**
 * When run, passes the volume captured at construction to d0. player must be an f0_2.
 */
public final class PostLayoutRunnable implements Runnable {
    public final p_2 player;
    public final float volume;

    public PostLayoutRunnable(p_2 player, float f) {
        this.player = player;
        this.volume = f;
    }

    @Override
    public final void run() {
        ((f0_2) this.player).d0(this.volume);
    }
}
