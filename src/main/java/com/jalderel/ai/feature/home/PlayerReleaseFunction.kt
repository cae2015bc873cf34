/*
 * Function object that releases whatever ExoPlayer it is given; the companion holds one shared
 * instance.
 */
package com.jalderel.ai.feature.home

import androidx.media3.exoplayer.ExoPlayer

class PlayerReleaseFunction : (ExoPlayer) -> Unit {

    companion object {
        val releaser = PlayerReleaseFunction()
    }

    override fun invoke(player: ExoPlayer) {
        player.release()
    }
}
