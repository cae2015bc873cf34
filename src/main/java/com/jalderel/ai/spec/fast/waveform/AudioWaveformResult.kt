/*
 * Waveform output whose init block rejects malformed values with IllegalArgumentException, so any
 * instance holds exactly POINT_COUNT normalized amplitudes plus positive format numbers and a
 * non-negative duration.
 */
package com.jalderel.ai.spec.fast.waveform

data class AudioWaveformResult(
    val sourceFingerprint: String,
    val samplerVersion: String,
    val durationMs: Long,
    val sampleRateHz: Int,
    val channelCount: Int,
    val amplitudes: List<Float>,
    val cacheHit: Boolean,
) {
    init {
        // Uppercase hex or any other length fails, so fingerprints must take the form
        // AudioWaveformFingerprint produces.
        require(sourceFingerprint.matches(Regex("[0-9a-f]{64}"))) {
            "Audio waveform source fingerprint must be lowercase SHA-256"
        }
        require(samplerVersion.isNotBlank()) { "Audio waveform sampler version must not be blank" }
        require(durationMs >= 0L) { "Audio waveform duration must not be negative" }
        require(sampleRateHz > 0) { "Audio waveform sample rate must be positive" }
        require(channelCount > 0) { "Audio waveform channel count must be positive" }
        require(amplitudes.size == AudioWaveformContract.POINT_COUNT) {
            "Audio waveform must contain exactly ${AudioWaveformContract.POINT_COUNT} points"
        }
        // Checked per element, so a single NaN or out-of-range value rejects the whole result.
        amplitudes.forEach { value ->
            require(value.isFinite() && value in 0f..1f) {
                "Audio waveform amplitudes must be finite and normalized"
            }
        }
    }
}
