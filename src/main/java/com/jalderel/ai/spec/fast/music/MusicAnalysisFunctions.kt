/*
 * Stateless helpers turn a normalized music analysis and an optional player source into display
 * values: title and subtitle, playback duration, the segment under the playhead, a tempo label,
 * lyric timestamps and a renderer amplitude. Most pick the first usable value from an ordered
 * fallback chain. activeSegmentIndex calls resolvedSegmentEnd for every segment, so segments
 * missing an end still get a window sized from the total duration passed in.
 */
package com.jalderel.ai.spec.fast.music

import kotlin.math.max
import kotlin.math.roundToInt

object MusicAnalysisFunctions {
    fun summary(
        music: FastMusicSource?,
        analysis: MusicAnalysisNormalized,
        defaultSubtitle: String,
    ): MusicTrackSummary {
        // Blank player titles are skipped, but the analysis mood and first genre are taken as they
        // are before the fixed text.
        val title = music?.title?.takeIf { it.isNotBlank() }
            ?: analysis.compactMood
            ?: analysis.genres.firstOrNull()
            ?: "Music direction"
        // The joined genres are blank only for an empty or all-blank list, which then falls
        // through to defaultSubtitle.
        val subtitle = music?.artist?.takeIf { it.isNotBlank() }
            ?: analysis.compactEnergyShape
            ?: analysis.deepAnalysisOverallEnergyArc
            ?: analysis.genres.joinToString(" · ").takeIf { it.isNotBlank() }
            ?: defaultSubtitle
        return MusicTrackSummary(title, subtitle)
    }

    fun displayDurationSeconds(
        music: FastMusicSource?,
        analysis: MusicAnalysisNormalized?,
    ): Double {
        val playerDuration = music?.durationSeconds?.takeIf { it.isFinite() && it >= 0.0 }
        val analysisDuration = analysis?.durationSeconds
        // An empty segment list gives null, so later fallbacks still apply.
        val segmentDuration = analysis?.segments?.takeIf { it.isNotEmpty() }?.fold(0.0) { max, segment ->
            max(max, segment.endSeconds ?: segment.durationSeconds ?: 0.0)
        }
        val beatDuration = analysis?.beatTimes?.lastOrNull()
        // The result is floored at 1.0, so no data and a 0.4 s track both give 1.0. A valid player
        // duration wins over every analysis value.
        return max(
            1.0,
            when {
                playerDuration != null -> playerDuration
                analysisDuration != null -> analysisDuration
                segmentDuration != null -> segmentDuration
                beatDuration != null -> beatDuration
                else -> 0.0
            },
        )
    }

    fun activeSegmentIndex(
        segments: List<MusicSegmentNormalized>,
        currentTimeSeconds: Double,
        totalDurationSeconds: Double,
    ): Int? {
        return segments.indexOfFirst { segment ->
            val end = resolvedSegmentEnd(segment, totalDurationSeconds, segments.size)
            // The window is half-open: a time equal to a segment's end belongs to the next
            // segment, and on overlap the first match wins.
            currentTimeSeconds >= segment.startSeconds && currentTimeSeconds < end
        }.takeIf { it >= 0 }
    }

    fun resolveSourceUrl(
        analysis: MusicAnalysisNormalized?,
        music: FastMusicSource?,
    ): String? = analysis?.audioUrl ?: music?.url

    fun bpmLabel(analysis: MusicAnalysisNormalized): String? = analysis.tempoBpm?.let { bpm ->
        val rounded = bpm.roundToInt()
        when (analysis.tempoBpmProvenance) {
            MusicTempoProvenance.MODEL_REPORTED -> "$rounded BPM"
            MusicTempoProvenance.ESTIMATED -> "$rounded BPM · Estimated"
            MusicTempoProvenance.UNKNOWN -> "$rounded BPM · Unverified"
        }
    }

    fun lyricTimestampLabel(line: MusicLyricLine): String {
        // Seconds are truncated, so 125.9 gives 2:05. Without a start, sourceIndex 0 shows as #1.
        return line.startSeconds?.let { seconds ->
            val total = seconds.toLong()
            "${total / 60}:${(total % 60).toString().padStart(2, '0')}"
        } ?: "#${line.sourceIndex + 1}"
    }

    /**
     * Null, NaN and exactly zero become 0.5, while negatives and infinities pass through.
     */
    fun rendererAmplitude(value: Float?): Float = value
        ?.takeIf { !it.isNaN() && it != 0f }
        ?: 0.5f

    fun resolvedSegmentEnd(
        segment: MusicSegmentNormalized,
        totalDurationSeconds: Double,
        segmentCount: Int,
    ): Double {
        // Without an end or duration, each segment gets an even share of the total.
        val fallbackWidth = if (segmentCount > 0 && totalDurationSeconds.isFinite()) {
            max(0.0, totalDurationSeconds) / segmentCount
        } else {
            // With width 0, a segment that has no end or duration ends at its own start, so
            // activeSegmentIndex never matches it.
            0.0
        }
        // For example, a total of 60 over 4 segments gives width 15, so a segment starting at 30
        // with no end or duration ends at 45.
        return segment.endSeconds
            ?: segment.durationSeconds?.let { segment.startSeconds + it }
            ?: (segment.startSeconds + fallbackWidth)
    }
}
