/*
 * One adapter object serves several library callback interfaces, and the pair of a target and an
 * integer kind decides what each call does. Track candidates, collected values, Crashlytics
 * deferred handling, player listener events and secure-text codepoints arrive through the
 * interface methods. sendRequest uploads a gzip JSON batch over HTTP, and updateRefreshRate sets
 * vsync timing. Every method casts target to the type it needs. A target of the wrong type for the
 * method called, or for the kind given, throws ClassCastException, so each kind must be created
 * with its matching target.
 */
package app.listener

import android.view.Display
import androidx.compose.foundation.text2.SecureTextFieldController
import androidx.compose.foundation.text2.input.CodepointTransformation
import androidx.media3.common.Metadata
import com.google.common.collect.e0_2
import com.google.common.collect.h0_2
import com.google.common.collect.m0_2
import com.google.common.collect.m1_2
import com.google.common.collect.t
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.encoders.EncodingException
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import app.logging.TransportLog
import app.media.MediaInfo
import app.media.PlayerListener
import app.media.PlayerUpdate
import app.media.TrackGroupInfo
import app.runtime.CollectedItem
import app.runtime.SendRequest
import app.text.CueBatch
import app.transport.SendResponse
import app.transport.TransportBackend
import app.transport.model.LogBatchResponse
import app.util.ListenerEvent
import app.util.PlayerLog
import app.util.ValueConsumer
import app.video.VideoFrameTiming
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * The library-side kinds of [DelegatingAdapter], moved here unchanged: ExoPlayer track-info
 * candidates, a collection consumer, the datatransport CCT upload, display refresh timing, Crashlytics
 * deferred proxies, player listener events and secure-text codepoints. Each reaches private or
 * internal state of its served library, and the app creates none of these kinds; the file stays out
 * of the build (README).
 */
class DelegatingAdapterLibraryCallbacks(@JvmField val target: Any, @JvmField val kind: Int) : TrackCandidateFactory, ValueConsumer<Any?>,
    CodepointTransformation, ListenerEvent<Any?>, Deferred.DeferredHandler<Any?> {

    /**
     * Throws ClassCastException unless target is an h0_2 and value a CollectedItem; neither is
     * checked first.
     */
    override fun accept(value: Any?) {
        (target as h0_2).a(value as CollectedItem)
    }

    /**
     * Builds one TrackCandidate per track of group, in track order, each with that track's
     * formatSupport entry, so formatSupport needs at least group.length entries; an empty group
     * gives size 0.
     */
    override fun createCandidates(rendererIndex: Int, group: TrackGroupInfo, formatSupport: IntArray): m1_2 {
        val params = target as SelectionParameters
        t.b(4, "initialCapacity")
        var items = arrayOfNulls<Any>(4)
        var size = 0
        for (trackIndex in 0 until group.length) {
            val candidate = TrackCandidate(rendererIndex, group, trackIndex, params, formatSupport[trackIndex])
            val needed = size + 1
            if (items.size < needed) {
                // When the array is full it is copied into a longer one whose length e0_2.e picks
                // from the current length and the needed size; only the first size slots hold
                // candidates.
                items = items.copyOf(e0_2.e(items.size, needed))
            }
            items[size] = candidate
            size++
        }
        return m0_2.m(size, items)
    }

    /**
     * Posts request.body as gzip-compressed JSON to request.url and reports the outcome as a
     * SendResponse of status code, redirect URL and the server's wait before the next request;
     * that wait is 0 in every case but a parsed 200 reply.
     */
    fun sendRequest(request: SendRequest): SendResponse {
        val backend = target as TransportBackend
        val url = request.url
        if (Log.isLoggable("TRuntime." + "CctTransportBackend", 4)) {
            String.format("Making request to: %s", url)
        }
        val connection = url.openConnection() as HttpURLConnection
        // Connecting may take up to 30 s; the read limit comes from the backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeoutMs
        connection.doOutput = true
        // Redirects are not followed here; they go back to the caller with the Location header as
        // the URL.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // Closing the GZIP stream writes its trailer and closes the connection's output, so
            // the body is complete before responseCode is read below.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    backend.requestEncoder.encode(request.body, BufferedWriter(OutputStreamWriter(stream)))
                }
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are IOExceptions, so their catches must
            // come before the IOException one; otherwise these failures would be reported as 400
            // instead of 500.
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return SendResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return SendResponse(500, null, 0L)
        } catch (e: EncodingException) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return SendResponse(400, null, 0L)
        } catch (e: IOException) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return SendResponse(400, null, 0L)
        }
        // Only failures while writing the body are caught above; an IOException from here on, such
        // as one from reading responseCode or the reply, reaches the caller.
        val responseCode = connection.responseCode
        if (Log.isLoggable("TRuntime." + "CctTransportBackend", 4)) {
            String.format("Status Code: %d", responseCode)
        }
        TransportLog.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        TransportLog.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        // The redirect URL is built from Location; a missing header makes the URL constructor
        // throw.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val headerField = connection.getHeaderField("Location")
            return SendResponse(responseCode, URL(headerField), 0L)
        }
        if (responseCode != 200) {
            return SendResponse(responseCode, null, 0L)
        }
        connection.inputStream.use { inputStream ->
            val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            stream.use {
                val waitMillis = LogBatchResponse.parse(BufferedReader(InputStreamReader(it))).nextRequestWaitMillis
                return SendResponse(responseCode, null, waitMillis)
            }
        }
    }

    /**
     * Sets the vsync period in nanoseconds from the display's refresh rate and the offset to 80%
     * of it; for example, 60 Hz gives 16,666,666 ns and an offset of 13,333,332 ns.
     */
    fun updateRefreshRate(display: Display?) {
        val timing = target as VideoFrameTiming
        if (display != null) {
            timing.vsyncDurationNs = (1E09 / display.refreshRate).toLong()
            timing.vsyncOffsetNs = timing.vsyncDurationNs * 80L / 100L
            return
        }
        PlayerLog.warn("VideoFrameReleaseHelper", "Unable to query display refresh rate")
        // Without a display both values become Long.MIN_VALUE + 1, so neither holds a usable
        // period.
        timing.vsyncDurationNs = -9223372036854775807L
        timing.vsyncOffsetNs = -9223372036854775807L
    }

    /**
     * Kind 28 routes the provider to the native component proxy; every other kind treats target as
     * the remote-config listener.
     */
    override fun handle(provider: Provider<Any?>) {
        when (kind) {
            28 -> CrashlyticsNativeComponentDeferredProxy.b(target as CrashlyticsNativeComponentDeferredProxy, provider)
            else -> RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
        }
    }

    /**
     * Each kind fixes both the target's type and the PlayerListener callback it feeds: 4 media
     * info, 5 a player update, 6 a cue batch, 7 a media info read from the player target, and any
     * other kind metadata; listener must be a PlayerListener.
     */
    override fun invoke(listener: Any?) {
        when (kind) {
            4 -> {
                val info = target as MediaInfo
                (listener as PlayerListener).onMediaInfoChanged(info)
            }
            5 -> {
                val update = target as PlayerUpdate
                (listener as PlayerListener).onPlayerUpdate(update)
            }
            6 -> {
                val cues = target as CueBatch
                (listener as PlayerListener).onCueBatch(cues)
            }
            7 -> {
                val player = target as androidx.media3.exoplayer.c0_2
                (listener as PlayerListener).onMediaInfoChanged(player.a.N)
            }
            else -> {
                val metadata = target as Metadata
                (listener as PlayerListener).onMetadata(metadata)
            }
        }
    }
    /**
     * Passes the index and codepoint to SecureTextFieldController.a, with target as the
     * controller, and returns its result.
     */
    override fun transform(codepointIndex: Int, codepoint: Int): Int =
        SecureTextFieldController.a(target as SecureTextFieldController, codepointIndex, codepoint)
}
