/*
 * Bundles a track's music source, analysis, job stage and source identity, and derives from them a
 * display status, a duration and an identity key.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.fast.music.FastMusicSource
import com.jalderel.ai.spec.fast.music.MusicAnalysisFunctions
import com.jalderel.ai.spec.fast.music.MusicAnalysisNormalized

data class MusicTrackBinding(
    val music: FastMusicSource?,
    val analysis: MusicAnalysisNormalized?,
    val stage: TrackStatus,
    val sourceIdentity: String?,
) {
    fun hasDurableData(): Boolean = music != null || analysis?.hasDurableAnalysis == true

    /**
     * Branch order matters because durable data settles the status before the stage is checked.
     * With music present and analysis null, the first branch fails on the null analysis and the
     * second yields SOURCE_ONLY, even if the stage is FAILED.
     */
    fun resolveState(): MusicAnalysisStatus = when {
        hasDurableData() && analysis != null && MusicAnalysisFunctions.resolveSourceUrl(analysis, music).isNullOrBlank() ->
            MusicAnalysisStatus.ANALYSIS_ONLY_NO_SOURCE
        hasDurableData() && analysis?.hasDurableAnalysis != true -> MusicAnalysisStatus.SOURCE_ONLY
        hasDurableData() -> MusicAnalysisStatus.READY
        stage == TrackStatus.QUEUED || stage == TrackStatus.RUNNING -> MusicAnalysisStatus.LOADING
        stage == TrackStatus.FAILED || stage == TrackStatus.CANCELLED -> MusicAnalysisStatus.FAILED_WITHOUT_DURABLE_DATA
        else -> MusicAnalysisStatus.EMPTY
    }

    fun displayDurationSeconds(): Double =
        if (hasDurableData()) MusicAnalysisFunctions.displayDurationSeconds(music, analysis) else 0.0

    fun resolveIdentity(): String? {
        val audioUrl = MusicAnalysisFunctions.resolveSourceUrl(analysis, music)
        if (audioUrl.isNullOrBlank()) return null

        val resolvedSourceIdentity = sourceIdentity?.takeIf { it.isNotBlank() }
        // Falls back in order to the given identity, the analysis asset id, the music identity and
        // finally the audio URL, skipping blank values. Without an audio URL there is no identity.
        return resolvedSourceIdentity
            ?: analysis?.assetId?.takeIf { it.isNotBlank() }
            ?: music?.identity?.takeIf { it.isNotBlank() }
            ?: audioUrl
    }
}
