/*
 * Holds one music analysis result as nullable fields, nesting segmentation, lyrics, deep-analysis,
 * timeline and compact metadata types beside FastRawJson values.
 */
package com.jalderel.ai.spec.fast.music

import com.jalderel.ai.spec.fast.common.FastRawJson

/**
 * Every property defaults to null, so any subset can be set. Audio URL, tempo, provenance and
 * duration each have Snake and Camel variants, duration also has durationSec, and nothing here
 * chooses among them.
 */
data class MusicAnalysisRaw(
    val audioUrlSnake: String? = null,
    val audioUrlCamel: String? = null,
    val tempoBpmSnake: Double? = null,
    val tempoBpmCamel: Double? = null,
    val tempoBpmProvenanceSnake: String? = null,
    val tempoBpmProvenanceCamel: String? = null,
    val durationSecondsSnake: Double? = null,
    val durationSecondsCamel: Double? = null,
    val durationSec: Double? = null,
    val beatTimes: List<Double>? = null,
    val segmentationResult: MusicSegmentationRaw? = null,
    val lyrics: MusicLyricsRaw? = null,
    val deepAnalysis: MusicDeepAnalysisRaw? = null,
    val timelinePlan: MusicTimelinePlanRaw? = null,
    val warnings: List<String>? = null,
    val fidelityReview: FastRawJson? = null,
    val assetId: String? = null,
    val createdAt: String? = null,
    val compact: MusicCompactMetadataRaw? = null,
    val raw: FastRawJson? = null
)
