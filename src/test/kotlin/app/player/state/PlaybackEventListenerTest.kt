/*
 * Drives AudioPreviewPool's own player listener by hand with playback errors and state changes,
 * then reads the pool's state flow to see what each event became. Each callback is tied to
 * whatever currentTrackId holds at that moment, so every test sets the id before firing events.
 * The pool is reached as a single shared object, so it is reset through stop() after each test.
 */
package app.player.state

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackEventListenerTest {
    /**
     * The pool's own listener, so each callback writes straight into AudioPreviewPool.state.
     */
    private val listener = AudioPreviewPool.playerListener

    @After
    fun clearPool() {
        AudioPreviewPool.stop()
    }

    /**
     * Only the error code matters for the mapping; the message is fixed and the cause is null.
     */
    private fun errorWith(code: Int) = PlaybackException("failed", null, code)

    @Test
    fun playerErrorsMapToKnownKindsOrCarryTheCodeName() {
        // The error is reported against this id, so it must be set before the callback fires.
        AudioPreviewPool.currentTrackId = "track-1"
        listener.onPlayerError(errorWith(PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
        assertEquals(Errors("track-1", PlaybackErrors.NETWORK_ERROR), AudioPreviewPool.state.value)
        // The failed track is forgotten, so later player events are ignored.
        assertNull(AudioPreviewPool.currentTrackId)

        AudioPreviewPool.currentTrackId = "track-2"
        listener.onPlayerError(errorWith(PlaybackException.ERROR_CODE_DECODING_FAILED))
        assertEquals(Errors("track-2", PlaybackErrors.DECODER_ERROR), AudioPreviewPool.state.value)

        AudioPreviewPool.currentTrackId = "track-3"
        // A timeout has no kind of its own, so it falls through to UnknownError.
        listener.onPlayerError(errorWith(PlaybackException.ERROR_CODE_TIMEOUT))
        val unknown = (AudioPreviewPool.state.value as Errors).error
        // The unknown kind carries the name that getErrorCodeName gives for the code, not the raw
        // number.
        assertEquals(UnknownError(PlaybackException.getErrorCodeName(PlaybackException.ERROR_CODE_TIMEOUT)), unknown)
    }

    @Test
    fun stateEventsWithoutATrackAreIgnoredAndBufferingReportsLoading() {
        // No track id is set here, so buffering leaves the state at Idle.
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        assertEquals(PlaybackState.Idle, AudioPreviewPool.state.value)

        AudioPreviewPool.currentTrackId = "track-1"
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        assertEquals(Loading("track-1"), AudioPreviewPool.state.value)
        // Stopping while loading keeps Loading rather than overwriting it with Paused.
        listener.onIsPlayingChanged(false)
        assertEquals(Loading("track-1"), AudioPreviewPool.state.value)
    }
}
