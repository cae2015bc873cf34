/*
 * Turns a raw music-analysis payload, which may carry one value under several alternative field
 * names, into a single normalized record. normalize picks the first usable candidate for each
 * field through the private helpers. Those helpers trim strings and drop blank ones, and they
 * reject numbers that are non-finite or out of range. Segments and lyric lines are normalized one
 * at a time, and each gets its list position as a fallback order or source index. The object keeps
 * no state.
 */
package com.jalderel.ai.spec.fast.music

object MusicAnalysisNormalizer {

    fun normalize(raw: MusicAnalysisRaw): MusicAnalysisNormalized {
        // A blank asset id becomes null, so generated segment ids then use the "music-analysis"
        // prefix instead.
        val assetId = raw.assetId?.takeIf { it.isNotBlank() }
        val segments = raw.segmentationResult?.segments.orEmpty()
            .mapIndexed { index, segment -> normalizeSegment(segment, assetId, index) }
        return MusicAnalysisNormalized(
            audioUrl = raw.audioUrlSnake?.takeIf { it.isNotBlank() } ?: raw.audioUrlCamel,
            tempoBpm = firstValidPositive(raw.tempoBpmSnake, raw.tempoBpmCamel),
            tempoBpmProvenance = normalizeProvenance(raw.tempoBpmProvenanceSnake ?: raw.tempoBpmProvenanceCamel),
            durationSeconds = firstValidNonNegative(
                raw.durationSecondsSnake,
                raw.durationSecondsCamel,
                raw.durationSec,
                raw.segmentationResult?.totalDuration,
                raw.segmentationResult?.totalDurationSec,
                raw.segmentationResult?.durationSeconds,
                raw.timelinePlan?.totalDurationSec,
                raw.timelinePlan?.totalDurationSeconds
            ),
            beatTimes = raw.beatTimes.orEmpty().mapNotNull(::validNonNegative),
            segments = segments,
            lyrics = raw.lyrics?.lyrics.orEmpty().mapIndexedNotNull { index, line -> normalizeLyric(index, line) },
            deepAnalysis = raw.deepAnalysis?.raw,
            timelinePlan = raw.timelinePlan?.raw,
            warnings = raw.warnings.orEmpty().mapNotNull { firstNonBlank(it) },
            fidelityReview = raw.fidelityReview,
            assetId = assetId,
            createdAt = raw.createdAt,
            metadata = raw.raw,
            compactMood = firstNonBlank(raw.compact?.mood),
            compactEnergyShape = firstNonBlank(raw.compact?.energyShape),
            deepAnalysisOverallEnergyArc = firstNonBlank(raw.deepAnalysis?.overallEnergyArc),
            genres = normalizeGenreTags(raw.compact)
        )
    }

    private fun normalizeSegment(
        raw: MusicSegmentRaw,
        assetId: String?,
        index: Int
    ): MusicSegmentNormalized {
        // An explicit order wins over list position.
        val order = raw.order ?: index
        // For example, with no ids, asset "a1" and order 3, the id becomes "a1:segment:3".
        val id = firstNonBlank(raw.segmentId, raw.id)
            ?: "${assetId ?: "music-analysis"}:segment:$order"
        return MusicSegmentNormalized(
            id = id,
            label = firstNonBlank(raw.segmentLabel, raw.label, raw.name),
            order = order,
            startSeconds = firstValidNonNegative(raw.startTime, raw.startS, raw.startSeconds) ?: 0.0,
            endSeconds = firstValidNonNegative(raw.endTime, raw.endS, raw.endSeconds),
            durationSeconds = firstValidNonNegative(
                raw.durationSecondsSnake,
                raw.durationS,
                raw.durationSecondsCamel
            ),
            raw = raw.raw
        )
    }

    private fun normalizeLyric(index: Int, raw: MusicLyricLineRaw): MusicLyricLine? {
        // Blank lines are skipped, but sourceIndex keeps the original position, so indices can
        // have gaps.
        val text = firstNonBlank(raw.text) ?: return null
        return MusicLyricLine(
            sourceIndex = index,
            text = text,
            startSeconds = firstValidNonNegative(raw.startTime, raw.startSeconds, raw.start)
        )
    }

    private fun normalizeProvenance(raw: String?): MusicTempoProvenance = when (raw) {
        "model_reported" -> MusicTempoProvenance.MODEL_REPORTED
        "estimated" -> MusicTempoProvenance.ESTIMATED
        else -> MusicTempoProvenance.UNKNOWN
    }

    private fun normalizeGenreTags(compact: MusicCompactMetadataRaw?): List<String> {
        // A non-blank genre string wins and becomes a one-element list without being split; the
        // array is read only otherwise.
        firstNonBlank(compact?.genreTagsString)?.let { return listOf(it) }
        return compact?.genreTagsArray.orEmpty().mapNotNull { firstNonBlank(it) }
    }

    private fun firstNonBlank(vararg values: String?): String? =
        values.mapNotNull { it?.trim()?.takeIf(String::isNotEmpty) }.firstOrNull()

    private fun firstValidNonNegative(vararg values: Double?): Double? =
        values.firstNotNullOfOrNull(::validNonNegative)

    private fun firstValidPositive(vararg values: Double?): Double? =
        values.firstOrNull { it != null && it.isFinite() && it > 0.0 }

    private fun validNonNegative(value: Double?): Double? =
        value?.takeIf { it.isFinite() && it >= 0.0 }
}
