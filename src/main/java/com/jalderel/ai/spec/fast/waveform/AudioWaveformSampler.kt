/*
 * Turns bucket sums and counts into POINT_COUNT values: RMS per bucket, division by the loudest
 * bucket to reach 0..1, then a weighted neighbour average over SMOOTH_WINDOW buckets each side.
 */
package com.jalderel.ai.spec.fast.waveform

import kotlin.math.exp
import kotlin.math.sqrt

internal object AudioWaveformSampler {
    fun finish(sumSquares: DoubleArray, sampleCounts: LongArray): List<Float> {
        require(sumSquares.size == AudioWaveformContract.POINT_COUNT)
        require(sampleCounts.size == AudioWaveformContract.POINT_COUNT)

        val buckets = DoubleArray(AudioWaveformContract.POINT_COUNT) { index ->
            val count = sampleCounts[index]
            when {
                // Empty buckets read as silence rather than dividing by zero.
                count <= 0L -> 0.0
                else -> sqrt(sumSquares[index] / count)
            }
        }
        // A zero or non-finite peak becomes 0, which makes every normalized value 0.
        val peak = buckets.max().let { value ->
            if (value.isFinite() && value > 0.0) value else 0.0
        }
        val normalized = DoubleArray(AudioWaveformContract.POINT_COUNT) { index ->
            if (peak <= 0.0) 0.0 else (buckets[index] / peak).clamp(0.0, 1.0)
        }

        return normalized.indices.map { index ->
            var weighted = 0.0
            var totalWeight = 0.0
            for (offset in -AudioWaveformContract.SMOOTH_WINDOW..AudioWaveformContract.SMOOTH_WINDOW) {
                val neighbor = index + offset
                if (neighbor !in normalized.indices) continue
                // Weights are about 1, 0.73 and 0.29 for offsets 0, ±1 and ±2; at the edges,
                // out-of-range neighbours are skipped and totalWeight renormalizes the rest.
                val weight = exp(-(offset * offset).toDouble() / 3.2)
                weighted += normalized[neighbor] * weight
                totalWeight += weight
            }
            (if (totalWeight <= 0.0) 0.0 else weighted / totalWeight).toFloat()
        }
    }

    private fun Double.clamp(min: Double, max: Double): Double =
        if (this < min) min else if (this > max) max else this
}
