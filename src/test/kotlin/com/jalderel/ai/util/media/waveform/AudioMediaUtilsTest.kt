/*
 * Checks the PCM-to-waveform step and the MediaFormat helpers. accumulateSamples reads PCM from a
 * ByteBuffer into an AudioWaveformAccumulator, and finish returns the resulting sample list. Bad
 * input surfaces as an AudioWaveformException carrying an error code. The format helpers turn
 * missing or non-positive values into null.
 */
package com.jalderel.ai.util.media.waveform

import android.media.AudioFormat
import android.media.MediaFormat
import com.jalderel.ai.spec.fast.waveform.AudioWaveformAccumulator
import com.jalderel.ai.spec.fast.waveform.AudioWaveformErrorCode
import com.jalderel.ai.spec.fast.waveform.AudioWaveformException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AudioMediaUtilsTest {

    /** 16-bit stereo PCM, one frame per pair. */
    private fun stereo(vararg frames: Pair<Short, Short>): ByteBuffer =
        ByteBuffer.allocate(frames.size * 4).order(ByteOrder.LITTLE_ENDIAN).apply {
            frames.forEach { (left, right) -> putShort(left); putShort(right) }
            flip()
        }

    /**
     * The whole buffer, from 0 to its limit, is passed with a channel count of 2 to match the
     * stereo helper. The sample rate defaults to 4 unless a test overrides it.
     */
    private fun accumulate(buffer: ByteBuffer, encoding: Int, sampleRate: Int = 4): List<Float> {
        val accumulator = AudioWaveformAccumulator(1_000_000L)
        AudioMediaUtilsKt.accumulateSamples(
            buffer, 0, buffer.limit(), 0L, sampleRate, 2, encoding, accumulator, EmptyCoroutineContext,
        )
        return accumulator.finish()
    }

    @Test
    fun onlyTheFirstChannelShapesTheWaveform() {
        // The left channel is silent and the right is at full scale; every value is 0, so the
        // right channel is ignored.
        val silentLeft = accumulate(stereo(0.toShort() to Short.MAX_VALUE, 0.toShort() to Short.MAX_VALUE), AudioFormat.ENCODING_PCM_16BIT)
        assertTrue(silentLeft.all { it == 0f })

        val loudLeft = accumulate(stereo(Short.MAX_VALUE to 0, Short.MAX_VALUE to 0), AudioFormat.ENCODING_PCM_16BIT)
        assertTrue(loudLeft.max() > 0f)
    }

    @Test
    fun unsupportedEncodingsAndBadFormatsAreRejected() {
        // fail throws an AssertionError, which this catch does not take, so a block that doesn't
        // throw fails the check. The trailing null only gives the try branch the return type.
        fun codeOf(block: () -> Unit): AudioWaveformErrorCode? =
            try {
                block()
                fail("expected AudioWaveformException")
                null
            } catch (e: AudioWaveformException) {
                e.code
            }

        // 8-bit PCM is refused with its own code rather than being decoded.
        assertEquals(
            AudioWaveformErrorCode.UNSUPPORTED_PCM_ENCODING,
            codeOf { accumulate(stereo(1.toShort() to 1), AudioFormat.ENCODING_PCM_8BIT) },
        )
        // A sample rate of 0 is reported as DECODE_FAILED.
        assertEquals(
            AudioWaveformErrorCode.DECODE_FAILED,
            codeOf { accumulate(stereo(1.toShort() to 1), AudioFormat.ENCODING_PCM_16BIT, sampleRate = 0) },
        )
    }

    @Test
    fun formatValuesThatAreMissingOrNotPositiveReadAsNull() {
        // A positive sample rate and a channel count of 0 exercise both sides of the positivity
        // check.
        val format = MediaFormat().apply {
            setInteger(MediaFormat.KEY_SAMPLE_RATE, 44_100)
            setInteger(MediaFormat.KEY_CHANNEL_COUNT, 0)
        }
        assertEquals(44_100, format.getPositiveIntOrNull(MediaFormat.KEY_SAMPLE_RATE))
        assertNull(format.getPositiveIntOrNull(MediaFormat.KEY_CHANNEL_COUNT))
        // Neither a PCM encoding nor a duration key is set, so both reads give null instead of
        // throwing.
        assertNull(format.getIntegerOrNull(MediaFormat.KEY_PCM_ENCODING))
        assertNull(readDurationUs(format))
    }
}
