/*
 * Decodes an audio file into waveform amplitudes. MediaExtractor pulls compressed samples from the
 * first track that findAudioTrackIndex reports, a MediaCodec decoder turns them into PCM, and each
 * PCM output buffer goes to an accumulator sized from the track duration. One loop interleaves the
 * two sides: each pass may queue one input sample, then polls for one output event. Output format
 * changes update the sample rate, channel count and PCM encoding used for later buffers. Limits on
 * file size, duration and output buffer size, plus a stall counter, bound the work; failures
 * become AudioWaveformException, and the codec and extractor are released in the finally block.
 */
package com.jalderel.ai.util.media.waveform

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.jalderel.ai.spec.fast.waveform.AudioWaveformAccumulator
import com.jalderel.ai.spec.fast.waveform.AudioWaveformErrorCode
import com.jalderel.ai.spec.fast.waveform.AudioWaveformException
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Must run inside a coroutine. Cancellation is checked before setup, on every loop pass and before
 * the result is built, and a CancellationException is rethrown unwrapped.
 */
internal suspend fun decodeAudioWaveform(source: File): DecodedAudioWaveform {
    // Declared outside the try so the finally block can release whatever was created before a
    // failure; null means it was never created.
    var openedExtractor: MediaExtractor? = null
    var codec: MediaCodec? = null
    // stop is only valid on a started codec, so this flag gates stop in the finally block, while
    // release runs either way.
    var codecStarted = false
    try {
        currentCoroutineContext().ensureActive()
        // The size check runs before any extractor work, so a file over 134,217,728 bytes fails as
        // DECODE_FAILED without being opened.
        if (source.length() > 134_217_728L) {
            throw AudioWaveformException(
                AudioWaveformErrorCode.DECODE_FAILED,
                "Audio source exceeds the waveform decode limit",
            )
        }
        val extractor = MediaExtractor()
        // Stored before setDataSource so that an extractor whose source fails to open is still
        // released.
        openedExtractor = extractor
        extractor.setDataSource(source.absolutePath)
        val trackIndex = findAudioTrackIndex(extractor)
            ?: throw AudioWaveformException(
                AudioWaveformErrorCode.NO_AUDIO_TRACK,
                "Audio source does not contain an audio track",
            )
        extractor.selectTrack(trackIndex)
        val inputFormat = extractor.getTrackFormat(trackIndex)
        val mimeType = inputFormat.getString(MediaFormat.KEY_MIME)
            ?: throw AudioWaveformException(
                AudioWaveformErrorCode.DECODE_FAILED,
                "Audio track is missing its codec type",
            )
        // A duration of zero or less is rejected like a missing one, because both the accumulator
        // and the millisecond result are derived from it.
        val inputDurationUs = readDurationUs(inputFormat)?.takeIf { it > 0L }
            ?: throw AudioWaveformException(
                AudioWaveformErrorCode.DECODE_FAILED,
                "Audio track is missing a positive duration",
            )
        // 3,600,000,000 microseconds is one hour.
        if (inputDurationUs > 3_600_000_000L) {
            throw AudioWaveformException(
                AudioWaveformErrorCode.DECODE_FAILED,
                "Audio duration exceeds the waveform decode limit",
            )
        }
        // Declared var because INFO_OUTPUT_FORMAT_CHANGED may replace these values with the
        // decoder's actual output values.
        var sampleRateHz = inputFormat.getPositiveIntOrNull(MediaFormat.KEY_SAMPLE_RATE)
            ?: throw AudioWaveformException(
                AudioWaveformErrorCode.DECODE_FAILED,
                "Audio track is missing a positive sample rate",
            )
        var channelCount = inputFormat.getPositiveIntOrNull(MediaFormat.KEY_CHANNEL_COUNT)
            ?: throw AudioWaveformException(
                AudioWaveformErrorCode.DECODE_FAILED,
                "Audio track is missing a positive channel count",
            )
        // Without the key, 16-bit PCM is assumed; the encoding is only validated once an output
        // format or an output buffer arrives.
        var pcmEncoding = inputFormat.getIntegerOrNull(MediaFormat.KEY_PCM_ENCODING)
            ?: AudioFormat.ENCODING_PCM_16BIT

        val codecInstance = MediaCodec.createDecoderByType(mimeType)
        codec = codecInstance
        // Passing no surface and no crypto, with flags 0, configures a decoder whose PCM comes
        // back in byte buffers.
        codecInstance.configure(inputFormat, null, null, 0)
        codecInstance.start()
        codecStarted = true

        val accumulator = AudioWaveformAccumulator(inputDurationUs)
        val bufferInfo = MediaCodec.BufferInfo()
        var inputEnded = false
        var outputEnded = false
        // Consecutive output polls that timed out since the decoder last made progress.
        var pendingOutputPollsWithoutInput = 0

        while (!outputEnded) {
            currentCoroutineContext().ensureActive()
            if (!inputEnded) {
                // Waits up to 10,000 microseconds for a free input slot; a negative index skips
                // input for this pass so that output can still drain.
                val inputIndex = codecInstance.dequeueInputBuffer(10_000L)
                if (inputIndex >= 0) {
                    val inputBuffer = codecInstance.getInputBuffer(inputIndex)
                        ?: throw AudioWaveformException(
                            AudioWaveformErrorCode.DECODE_FAILED,
                            "Audio decoder returned no input buffer",
                        )
                    inputBuffer.clear()
                    val size = extractor.readSampleData(inputBuffer, 0)
                    // A negative size means the extractor is out of samples. An empty buffer
                    // flagged END_OF_STREAM tells the decoder to flush, and no input is queued
                    // after it.
                    if (size < 0) {
                        codecInstance.queueInputBuffer(
                            inputIndex,
                            0,
                            0,
                            0L,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM,
                        )
                        inputEnded = true
                    } else {
                        // A negative sample time is clamped to 0.
                        val presentationTimeUs = extractor.sampleTime.takeIf { it >= 0L } ?: 0L
                        codecInstance.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, 0)
                        extractor.advance()
                    }
                    // Reset on every queued input, so the counter only grows while neither input
                    // nor output moves.
                    pendingOutputPollsWithoutInput = 0
                }
            }

            // Also waits up to 10 ms. Every branch except INFO_TRY_AGAIN_LATER resets the stall
            // counter as progress.
            when (val outputIndex = codecInstance.dequeueOutputBuffer(bufferInfo, 10_000L)) {
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    pendingOutputPollsWithoutInput = 0
                }
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // Rate and channel count keep their previous values if the new format omits
                    // them, but the encoding falls back to 16-bit PCM instead.
                    val outputFormat = codecInstance.outputFormat
                    sampleRateHz = outputFormat.getPositiveIntOrNull(MediaFormat.KEY_SAMPLE_RATE)
                        ?: sampleRateHz
                    channelCount = outputFormat.getPositiveIntOrNull(MediaFormat.KEY_CHANNEL_COUNT)
                        ?: channelCount
                    pcmEncoding = outputFormat.getIntegerOrNull(MediaFormat.KEY_PCM_ENCODING)
                        ?: AudioFormat.ENCODING_PCM_16BIT
                    if (pcmEncoding != AudioFormat.ENCODING_PCM_16BIT &&
                        pcmEncoding != AudioFormat.ENCODING_PCM_FLOAT
                    ) {
                        throw AudioWaveformException(
                            AudioWaveformErrorCode.UNSUPPORTED_PCM_ENCODING,
                            "Audio decoder returned an unsupported PCM encoding",
                        )
                    }
                    pendingOutputPollsWithoutInput = 0
                }
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    pendingOutputPollsWithoutInput += 1
                    // The stall check only fails after input has ended. 1,000 consecutive empty
                    // polls of about 10 ms each is roughly ten seconds without the end-of-stream
                    // buffer.
                    if (inputEnded && pendingOutputPollsWithoutInput >= 1_000) {
                        throw AudioWaveformException(
                            AudioWaveformErrorCode.DECODE_FAILED,
                            "Audio decoder did not finish",
                        )
                    }
                }
                else -> if (outputIndex >= 0) {
                    try {
                        // Empty buffers and codec-config buffers carry no samples and are skipped,
                        // but their end-of-stream flag is still honoured below.
                        if (bufferInfo.size > 0 &&
                            bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0
                        ) {
                            // Caps a single decoded buffer at 16,777,216 bytes.
                            if (bufferInfo.size > 16_777_216) {
                                throw AudioWaveformException(
                                    AudioWaveformErrorCode.DECODE_FAILED,
                                    "Audio decoder output buffer exceeds the waveform decode limit",
                                )
                            }
                            val outputBuffer = codecInstance.getOutputBuffer(outputIndex)
                                ?: throw AudioWaveformException(
                                    AudioWaveformErrorCode.DECODE_FAILED,
                                    "Audio decoder returned no output buffer",
                                )
                            // Checked again here because a buffer can arrive before any
                            // INFO_OUTPUT_FORMAT_CHANGED, while pcmEncoding still holds the
                            // input-format value or the default.
                            if (pcmEncoding != AudioFormat.ENCODING_PCM_16BIT &&
                                pcmEncoding != AudioFormat.ENCODING_PCM_FLOAT
                            ) {
                                throw AudioWaveformException(
                                    AudioWaveformErrorCode.UNSUPPORTED_PCM_ENCODING,
                                    "Audio decoder returned an unsupported PCM encoding",
                                )
                            }
                            // The current rate, channel count and encoding are passed per buffer,
                            // so a mid-stream format change applies to every buffer after it.
                            accumulateSamples(
                                outputBuffer = outputBuffer,
                                offset = bufferInfo.offset,
                                size = bufferInfo.size,
                                presentationTimeUs = bufferInfo.presentationTimeUs,
                                sampleRateHz = sampleRateHz,
                                channelCount = channelCount,
                                pcmEncoding = pcmEncoding,
                                accumulator = accumulator,
                            )
                        }
                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            outputEnded = true
                        }
                    } finally {
                        // Inside finally so the slot goes back to the codec even when accumulation
                        // throws; otherwise it would stay held and unavailable for further output.
                        codecInstance.releaseOutputBuffer(outputIndex, false)
                    }
                    pendingOutputPollsWithoutInput = 0
                }
            }
        }

        currentCoroutineContext().ensureActive()
        // Rounds microseconds up to whole milliseconds: 1,500 µs becomes 2 ms, and 2,000 µs stays
        // 2 ms. The result is never below 1.
        val durationMs = ((inputDurationUs / 1_000L) + if (inputDurationUs % 1_000L != 0L) 1L else 0L)
            .coerceAtLeast(1L)
        // The reported rate and channel count are the last values seen, taken from the output
        // format if one arrived.
        return DecodedAudioWaveform(
            durationMs = durationMs,
            sampleRateHz = sampleRateHz,
            channelCount = channelCount,
            amplitudes = accumulator.finish(),
        )
    } catch (e: CancellationException) {
        // Caught ahead of the generic Exception clause so that cancellation is not wrapped as a
        // decode failure.
        throw e
    } catch (e: AudioWaveformException) {
        // Already-classified errors keep their own error code rather than becoming DECODE_FAILED.
        throw e
    } catch (e: OutOfMemoryError) {
        // OutOfMemoryError is an Error, not an Exception, so it needs its own clause to be wrapped
        // with its cause.
        throw AudioWaveformException(
            AudioWaveformErrorCode.DECODE_FAILED,
            "Audio decoder ran out of memory",
            e,
        )
    } catch (e: Exception) {
        throw AudioWaveformException(
            AudioWaveformErrorCode.DECODE_FAILED,
            "Unable to decode audio source",
            e,
        )
    } finally {
        // Each cleanup step is wrapped in runCatching, so a failing stop or release neither masks
        // the original exception nor skips the remaining releases.
        if (codecStarted) {
            runCatching { codec?.stop() }
        }
        runCatching { codec?.release() }
        runCatching { openedExtractor?.release() }
    }
}
