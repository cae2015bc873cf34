package app.player.state

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The one audio preview player of the app. The application sets [appContext], [audioManager] and
 * [focusRequest] at start; the music picker creates [player] on first play and drives it, and
 * [playerListener] turns the player's events into [state].
 */
object AudioPreviewPool {
    @JvmStatic var appContext: Context? = null
    @JvmStatic var audioManager: AudioManager? = null
    @JvmStatic var focusRequest: AudioFocusRequest? = null
    @JvmStatic var hasAudioFocus: Boolean = false
    @JvmStatic var player: ExoPlayer? = null
    @JvmStatic var currentTrackId: String? = null
    @JvmStatic var pendingTrack: String? = null
    @JvmStatic var range: PlaybackRange? = null

    @JvmStatic val state: MutableStateFlow<PlaybackState> = MutableStateFlow(PlaybackState.Idle)
    @JvmStatic val handler: Handler = Handler(Looper.getMainLooper())
    @JvmStatic val playerListener: PlaybackEventListener = PlaybackEventListener()

    /**
     * Losing focus pauses the preview; a transient loss with ducking only lowers the volume.
     */
    @JvmStatic val focusChangeListener = AudioManager.OnAudioFocusChangeListener { change ->
        if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            hasAudioFocus = false
            pause()
        }
    }

    /**
     * Publishes the position every 50 ms while playing.
     */
    @JvmStatic val positionPoller: Runnable = object : Runnable {
        override fun run() {
            val p = player ?: return
            val trackId = currentTrackId ?: return
            if (!p.isPlaying) return
            state.value = Playing(trackId, p.currentPosition)
            handler.postDelayed(this, 50L)
        }
    }

    /**
     * Keeps playback inside [range]: at its end the playhead jumps back to its start.
     */
    @JvmStatic val rangeTicker: Runnable = object : Runnable {
        override fun run() {
            val p = player ?: return
            val r = range ?: return
            if (!p.isPlaying) return
            val startMs = (r.startSec * 1000f).toLong()
            val endMs = (r.endSec * 1000f).toLong()
            if (p.currentPosition >= endMs || p.currentPosition < startMs) p.seekTo(startMs)
            handler.postDelayed(this, 50L)
        }
    }

    @JvmStatic
    fun stopRangeTicker() {
        handler.removeCallbacks(rangeTicker)
    }

    /**
     * Pauses and publishes Paused at the current position; the track stays loaded.
     */
    @JvmStatic
    fun pause() {
        val p = player ?: return
        p.pause()
        handler.removeCallbacks(positionPoller)
        stopRangeTicker()
        currentTrackId?.let { state.value = Paused(it, p.currentPosition) }
    }

    /**
     * Forgets the current track; the player itself is kept for the next one.
     */
    @JvmStatic
    fun reset() {
        player?.stop()
        player?.clearMediaItems()
        currentTrackId = null
        range = null
        stopRangeTicker()
    }

    /**
     * Stops playback, releases audio focus and goes back to Idle.
     */
    @JvmStatic
    fun stop() {
        handler.removeCallbacks(positionPoller)
        reset()
        if (hasAudioFocus) {
            focusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
            hasAudioFocus = false
        }
        state.value = PlaybackState.Idle
    }
}
