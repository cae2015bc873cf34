package com.jalderel.ai.util.media.waveform

import android.media.MediaExtractor
import android.media.MediaFormat
import com.jalderel.ai.spec.fast.waveform.AudioWaveformAccumulator
import java.nio.ByteBuffer
import kotlinx.coroutines.currentCoroutineContext

// Kotlin call forms of the MediaExtractor/MediaFormat helpers in AudioMediaUtilsKt, as
// decodeAudioWaveform calls them.

internal fun findAudioTrackIndex(extractor: MediaExtractor): Int? = AudioMediaUtilsKt.findAudioTrackIndex(extractor)

internal fun readDurationUs(format: MediaFormat): Long? = AudioMediaUtilsKt.readDurationUs(format)

internal fun MediaFormat.getPositiveIntOrNull(key: String): Int? = AudioMediaUtilsKt.getPositiveIntOrNull(this, key)

internal fun MediaFormat.getIntegerOrNull(key: String): Int? = AudioMediaUtilsKt.getIntegerOrNull(this, key)

internal suspend fun accumulateSamples(
    outputBuffer: ByteBuffer,
    offset: Int,
    size: Int,
    presentationTimeUs: Long,
    sampleRateHz: Int,
    channelCount: Int,
    pcmEncoding: Int,
    accumulator: AudioWaveformAccumulator,
) {
    AudioMediaUtilsKt.accumulateSamples(
        outputBuffer, offset, size, presentationTimeUs, sampleRateHz, channelCount, pcmEncoding, accumulator,
        currentCoroutineContext(),
    )
}
