/*
 * Playback state for a failed track, printed as Error with its cause.
 */
package app.player.state

import app.player.error.PreviewError

data class Errors(val trackId: String, val error: PreviewError) : PlaybackState() {
    override fun toString(): String = "Error(trackId=$trackId, error=$error)"
}
