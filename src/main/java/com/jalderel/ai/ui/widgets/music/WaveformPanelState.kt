/*
 * Immutable snapshot of waveform panel inputs: bar heights, duration, selected range, current
 * time, zoom, playback and fast-mode settings.
 */
package com.jalderel.ai.ui.widgets.music

import trim.TimeRange

data class WaveformPanelState(
    val heights: List<Float>,
    val durationSec: Float,
    val range: TimeRange,
    val currentSec: Float,
    val zoomLevel: Float,
    val playing: Boolean,
    val durationPresetSec: Int,
    val fastMode: Boolean,
    val maxSelectionSec: Float,
    val fastWaveform: PickerMarker,
)
