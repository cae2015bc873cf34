/*
 * Adapts several backend interfaces onto Android platform calls: codec enumeration goes to
 * MediaCodecList, MAC creation goes to javax.crypto.Mac and elapsed time goes to SystemClock.
 * Several queries return fixed answers whatever their arguments: no tunneling, no software-only
 * codecs and an unknown time of -1. The companion object holds stateless helpers for tier lookup
 * and for building a one-segment Path. No state is kept, so the methods can be called in any
 * order.
 */
package app.media.compat

import android.graphics.Path
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.SystemClock
import media.MediaBackend
import com.jalderel.ai.feature.profile.pricing.PricingTier
import timing.Timeline
import timing.Timer
import timing.TimerImpl
import provider.ValueProvider
import codec.CodecQuery
import java.security.NoSuchAlgorithmException
import java.security.Provider
import javax.crypto.Mac
import clock.ClockSource
import tunneling.TunnelingSupport

/**
 * Codec list access, MAC lookup, clock and path helpers.
 */
open class MediaCompat : MediaBackend, ValueProvider, CodecQuery, ClockSource, TunnelingSupport {

    /**
     * The index is expected in the range 0 until getCodecCount(), and the platform list handles
     * values outside it.
     */
    override fun getCodecInfoAt(index: Int): MediaCodecInfo? = MediaCodecList.getCodecInfoAt(index)

    /**
     * A null provider uses the default provider search, and otherwise only the given provider is
     * asked; an unknown algorithm surfaces as NoSuchAlgorithmException.
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun getMacInstance(algorithm: String, provider: Provider?): Any = if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)

    override fun getUnknownTimeUs(timeline: Timeline?): Long = -1L

    override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

    /**
     * Capabilities are ignored, so the result is true only for the secure-playback feature
     * together with exactly "video/avc", and "video/hevc" gives false.
     */
    override fun supportsSecurePlayback(
        feature: String?,
        mimeType: String?,
        capabilities: MediaCodecInfo.CodecCapabilities?,
    ): Boolean = (
        (android.media.MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback == feature) && (
            "video/avc" == mimeType
        )
    )

    // Duration is passed as the "time unset" value.
    override fun createTimer(): Timer = TimerImpl(-9223372036854775807L)

    override fun isSoftwareOnly(codecName: String?, capabilities: MediaCodecInfo.CodecCapabilities?): Boolean = false

    override fun getCodecCount(): Int = MediaCodecList.getCodecCount()

    override fun isTunneling(): Boolean = false

    /**
     * This is true only for subclasses that also implement PostLayoutRunnable.
     */
    open fun isSpecialDevice(): Boolean = this is PostLayoutRunnable

    open fun moveToPoint(
        screenX: Float,
        screenY: Float,
        worldX: Float,
        path: EdgePath,
    ) {
        path.lineTo(screenX, 0f)
    }

    override fun onTimeUpdate(
        currentMs: Long,
    ) {}

    companion object {
        /**
         * A null id, or an id matching no tier, yields PricingTier.FREE, and the first match wins
         * if ids repeat.
         */
        @JvmStatic
        fun findById(id: String?): PricingTier = PricingTier.values().find { it.id == id } ?: PricingTier.FREE

        @JvmStatic
        fun linePath(
            startX: Float,
            startY: Float,
            endX: Float,
            endY: Float,
        ): Path = Path().apply {
            // Each call builds a new Path holding one straight segment from start to end.
            moveTo(startX, startY)
            lineTo(endX, endY)
        }
    }
}
