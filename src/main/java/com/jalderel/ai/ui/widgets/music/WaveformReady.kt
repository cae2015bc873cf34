/*
 * Pairs a waveform result with its source identity and generation number.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.fast.waveform.AudioWaveformResult

data class WaveformReady(
    val sourceIdentity: String,
    val generation: Long,
    val waveform: AudioWaveformResult,
) : PickerMarker
