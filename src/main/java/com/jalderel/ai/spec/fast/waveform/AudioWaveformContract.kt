/*
 * Fixed waveform size, sampler version label and smoothing settings shared by waveform code.
 */
package com.jalderel.ai.spec.fast.waveform

internal object AudioWaveformContract {
    const val POINT_COUNT = 200
    const val SAMPLER_VERSION = "first-channel-rms-200-v1"
    const val SMOOTH_WINDOW = 2
    const val SMOOTH_SIGMA = .8
}
