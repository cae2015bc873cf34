/*
 * Playback state for a track whose audio is still buffering.
 */
package app.player.state

    data class Loading(val trackId: String) : PlaybackState()
