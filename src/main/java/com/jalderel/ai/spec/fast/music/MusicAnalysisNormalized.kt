/*
 * Carries one normalized music analysis: audio location, tempo with its provenance, duration,
 * beats, segments, lyrics, raw JSON blocks and compact descriptors, plus a flag telling whether
 * any durable analysis content exists.
 */
package com.jalderel.ai.spec.fast.music

import com.jalderel.ai.spec.fast.common.FastRawJson

data class MusicAnalysisNormalized(
    val audioUrl: String?,
    val tempoBpm: Double?,
    val tempoBpmProvenance: MusicTempoProvenance,
    val durationSeconds: Double?,
    val beatTimes: List<Double>,
    val segments: List<MusicSegmentNormalized>,
    val lyrics: List<MusicLyricLine>,
    val deepAnalysis: FastRawJson?,
    val timelinePlan: FastRawJson?,
    val warnings: List<String>,
    val fidelityReview: FastRawJson?,
    val assetId: String?,
    val createdAt: String?,
    val metadata: FastRawJson?,
    val compactMood: String?,
    val compactEnergyShape: String?,
    val deepAnalysisOverallEnergyArc: String?,
    val genres: List<String>,
) {
    /**
     * True if any listed field holds content. Asset id, timestamps, metadata, mood, energy fields,
     * genres and tempo provenance are ignored, so a blank audioUrl with empty lists and null
     * values gives false.
     */
    val hasDurableAnalysis: Boolean
        get() = !audioUrl.isNullOrBlank() ||
            tempoBpm != null ||
            durationSeconds != null ||
            beatTimes.isNotEmpty() ||
            segments.isNotEmpty() ||
            lyrics.isNotEmpty() ||
            deepAnalysis != null ||
            timelinePlan != null ||
            warnings.isNotEmpty() ||
            fidelityReview != null
}
