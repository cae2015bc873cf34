/*
 * Audio to sample, named by a non-blank location; an optional stable identity, when set, replaces
 * location in the fingerprint.
 */
package com.jalderel.ai.spec.fast.waveform

data class AudioWaveformSource(
    val location: String,
    val stableIdentity: String? = null,
) {
    init {
        require(location.isNotBlank()) { "Audio waveform source location must not be blank" }
        require(stableIdentity == null || stableIdentity.isNotBlank()) {
            "Audio waveform stable identity must be null or non-blank"
        }
    }
}
