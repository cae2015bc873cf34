package com.jalderel.ai.cache

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Creates the card players on one background thread; [handler] posts to that thread, which every
 * call on a card's player must use.
 */
class PlayerDriver(private val context: Context) {
    private val thread = HandlerThread("card-players").apply { start() }

    val handler = Handler(thread.looper)

    /** A looping, silent player bound to the driver's thread; call it on [handler]'s thread. */
    fun createPlayer(): ExoPlayer = ExoPlayer.Builder(context).setLooper(thread.looper).build().apply {
        repeatMode = Player.REPEAT_MODE_ONE
        volume = 0f
    }
}
