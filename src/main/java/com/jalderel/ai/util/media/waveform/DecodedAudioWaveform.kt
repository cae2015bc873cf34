/*
 * Holds one decoded waveform: its duration, sample rate, channel count and amplitude values.
 */
package com.jalderel.ai.util.media.waveform

data class DecodedAudioWaveform(
    val durationMs: Long,
    val sampleRateHz: Int,
    val channelCount: Int,
    val amplitudes: List<Float>,
)
