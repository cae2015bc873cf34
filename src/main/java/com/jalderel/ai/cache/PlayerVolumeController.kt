package com.jalderel.ai.cache

import androidx.media3.exoplayer.ExoPlayer

/**
 * pushes a clamped volume value to the underlying player on the driver's handler.
 */
class PlayerVolumeController(
    val player: ExoPlayer,
    cardId: String,
    val driver: PlayerDriver,
) {
    /**
     * push clamped volume to the player.
     *
     * @param volume 0f..1f, out-of-range values get clamped.
     */
    fun setVolume(volume: Float) {
        // Out-of-range input is clamped rather than rejected; for example 1.5f becomes 1f and
        // -0.2f becomes 0f.
        val clamped = volume.coerceIn(0f, 1f)
        driver.handler.post { player.volume = clamped }
    }

    // identity semantics: two controllers are equal only if they are the same instance
    override fun equals(other: Any?): Boolean = this === other

    /**
     * Identity hash matches the identity-based equals, so a controller works as a hash key only by
     * instance.
     */
    override fun hashCode(): Int = System.identityHashCode(this)
}
