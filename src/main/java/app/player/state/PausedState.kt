/*
 * Paused track state; its position is null when no position is known.
 */
package app.player.state

data class Paused(val trackId: String, val positionMs: Long?) : PlaybackState()
