/*
 * Immutable snapshot of one music track's UI: its binding, analysis and waveform status, playback
 * position and last diagnostic, with defaults for an empty track.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.fast.music.MusicAnalysisFunctions

data class MusicTrackUiState(
    val binding: MusicTrackBinding = MusicTrackBinding(
        music = null,
        analysis = null,
        stage = TrackStatus.NONE,
        sourceIdentity = null,
    ),
    val generation: Long = 0,
    val sourceFingerprint: String? = null,
    val contentState: MusicAnalysisStatus = MusicAnalysisStatus.EMPTY,
    val waveformState: MusicTempoProvenanceKind = MusicTempoProvenanceKind.NONE,
    val waveform: List<Float> = emptyList(),
    val playbackState: PlaybackStatus = PlaybackStatus.DISABLED,
    val currentTimeSeconds: Double = 0.0,
    val durationSeconds: Double = 0.0,
    val lastDiagnostic: MusicWidgetEvent? = null,
) {
    /**
     * True only for a non-blank resolved URL: a null result gives null == true, which is false,
     * and a URL of only spaces also gives false.
     */
    val hasSourceUrl: Boolean
        get() = MusicAnalysisFunctions.resolveSourceUrl(binding.analysis, binding.music)?.isNotBlank() == true
}
