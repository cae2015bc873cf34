/*
 * Playback state for a playing track with its current position in milliseconds.
 */
package app.player.state

    data class Playing(val trackId: String, val positionMs: Long) : PlaybackState()
