package app.player.state

/**
 * State of the shared audio preview player, published by [AudioPreviewPool.state]: [Idle] until a
 * track loads, then [Loading], [Playing], [Paused] or [Errors] for the current track.
 */
abstract class PlaybackState {
    object Idle : PlaybackState() {
        override fun toString(): String = "Idle"
    }
}

/**
 * Part of a track to preview, in seconds; playback loops back to [startSec] at [endSec].
 */
data class PlaybackRange(val startSec: Float, val endSec: Float)
