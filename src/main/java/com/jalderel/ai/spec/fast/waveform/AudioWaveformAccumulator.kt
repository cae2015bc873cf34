/*
 * Bins first-channel samples into POINT_COUNT time buckets by presentation time, keeping each
 * bucket's sum of squares and sample count; finish hands both arrays to AudioWaveformSampler for
 * the final waveform.
 */
package com.jalderel.ai.spec.fast.waveform

internal class AudioWaveformAccumulator(private val durationUs: Long) {
    init {
        require(durationUs > 0L) { "Audio waveform duration must be positive" }
    }

    private val sumSquares = DoubleArray(AudioWaveformContract.POINT_COUNT)
    private val sampleCounts = LongArray(AudioWaveformContract.POINT_COUNT)

    fun addFirstChannelSample(sample: Float, presentationTimeUs: Long) {
        // Non-finite samples still count toward their bucket but add no energy.
        val value = sample.toDouble().takeIf(Double::isFinite) ?: 0.0
        // Clamping to durationUs - 1 keeps the index at most 199; with durationUs 10_000_000, time
        // 5_000_000 maps to bucket 100.
        val position = (presentationTimeUs.clamp(0L, durationUs - 1L) * AudioWaveformContract.POINT_COUNT / durationUs)
            .toInt()
            .clampInt(0, AudioWaveformContract.POINT_COUNT - 1)
        sumSquares[position] += value * value
        sampleCounts[position] += 1L
    }

    fun finish(): List<Float> = AudioWaveformSampler.finish(sumSquares, sampleCounts)

    private fun Long.clamp(min: Long, max: Long): Long =
        if (this < min) min else if (this > max) max else this

    private fun Int.clampInt(min: Int, max: Int): Int =
        if (this < min) min else if (this > max) max else this
}
