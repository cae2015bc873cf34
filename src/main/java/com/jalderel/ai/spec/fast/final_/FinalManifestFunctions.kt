/*
 * Orders a manifest's raw video assets, resolves each clip's duration from a chain of fallbacks,
 * and lays the clips end to end on one timeline, so that a timeline position can be mapped back to
 * a clip and a local offset. manifestIdentity hashes JSON built from the ordered videos, all their
 * timing fields and the music, using musicIdentity for the music part. Timing values pass through
 * finite-and-positive or finite-and-non-negative filters before use.
 */
package com.jalderel.ai.spec.fast.final_

import java.math.BigDecimal

public object FinalManifestFunctions {
    /**
     * Sorts by explicit order, or by list index when order is null, and breaks ties by index:
     * order 1 at index 0 and no order at index 1 both key to 1, and index 0 comes first.
     */
    public fun orderedVideos(videos: List<FastRawVideoAsset>): List<FastRawVideoAsset> =
        videos.withIndex()
            .sortedWith(compareBy<IndexedValue<FastRawVideoAsset>> { it.value.order ?: it.index }.thenBy { it.index })
            .map(IndexedValue<FastRawVideoAsset>::value)

    /**
     * Measured duration wins, then declared duration, then end minus start when both are finite,
     * non-negative and end exceeds start, then expected duration; returns null when none
     * qualifies.
     */
    public fun resolvedDurationSeconds(video: FastRawVideoAsset): Double? = video.measuredDurationSeconds.validPositive()
        ?: video.durationSeconds.validPositive()
        ?: run {
            val start = video.startSeconds.validNonNegative()
            val end = video.endSeconds.validNonNegative()
            if (start != null && end != null && end > start) end - start else video.expectedDurationSeconds.validPositive()
        }

    /**
     * Throws IllegalArgumentException if any video has no resolvable duration, so callers get
     * boundaries for every clip or none.
     */
    public fun clipBoundaries(videos: List<FastRawVideoAsset>): List<FastClipBoundary> {
        // Running start of the next clip: durations 2.0 and 3.5 give [0, 2) and [2, 5.5).
        var cursor = 0.0
        return orderedVideos(videos).mapIndexed { index, video ->
            val duration = resolvedDurationSeconds(video)
                ?: throw IllegalArgumentException("Unresolved duration for video '${video.identity}'")
            FastClipBoundary(index, cursor, cursor + duration).also { cursor += duration }
        }
    }

    public fun clipPositionAt(boundaries: List<FastClipBoundary>, timelinePositionSeconds: Double): FastClipPosition? {
        if (boundaries.isEmpty()) return null
        // NaN and infinities become 0, and negative positions clamp to 0.
        val timeline = timelinePositionSeconds.takeIf { it.isFinite() }?.coerceAtLeast(0.0) ?: 0.0
        // Positions at or past the total length fall to the last clip, whose local offset is then
        // clamped to its length: 7.0 against a last clip of [2, 5.5) gives 3.5.
        val boundary = boundaries.firstOrNull { timeline < it.endSeconds } ?: boundaries.last()
        return FastClipPosition(
            index = boundary.index,
            localPositionSeconds = (timeline - boundary.startSeconds).coerceIn(0.0, boundary.endSeconds - boundary.startSeconds),
        )
    }

    public fun manifestIdentity(manifest: FastFinalRawManifest): String {
        val ordered = orderedVideos(manifest.videos)
        val json = FastJsonValue.ObjectValue(
            mapOf(
                "videos" to FastJsonValue.ArrayValue(
                    ordered.map { video ->
                        val duration = resolvedDurationSeconds(video)
                        FastJsonValue.ObjectValue(
                            mapOf(
                                "identity" to FastJsonValue.StringValue(video.identity),
                                "url" to FastJsonValue.StringValue(video.url),
                                "resolvedDuration" to duration.jsonNumberOrNull(),
                                "measuredDuration" to video.measuredDurationSeconds.jsonNumberOrNull(),
                                "declaredDuration" to video.durationSeconds.jsonNumberOrNull(),
                                "start" to video.startSeconds.jsonNumberOrNull(),
                                "end" to video.endSeconds.jsonNumberOrNull(),
                                "expectedDuration" to video.expectedDurationSeconds.jsonNumberOrNull(),
                            ),
                        )
                    },
                ),
                "musicIdentity" to FastJsonValue.StringValue(musicIdentity(manifest.music)),
                "musicUrl" to FastJsonValue.StringValue(manifest.music.url),
                "musicDuration" to manifest.music.durationSeconds.validNonNegative().jsonNumberOrNull(),
            ),
        )
        return FastRenderIdentityCalculator.sha256(json.canonicalJson())
    }

    /**
     * A non-blank identity is used as is; otherwise the asset id, url and duration are hashed,
     * joined with NUL separators, with missing values as empty strings.
     */
    public fun musicIdentity(music: FastRawMusicAsset): String = music.identity?.takeIf(String::isNotBlank)
        ?: FastRenderIdentityCalculator.sha256(listOf(music.assetId.orEmpty(), music.url, music.durationSeconds?.toString().orEmpty()).joinToString("\u0000"))

    private fun Double?.validPositive(): Double? = this?.takeIf { it.isFinite() && it > 0.0 }

    private fun Double?.validNonNegative(): Double? = this?.takeIf { it.isFinite() && it >= 0.0 }

    /**
     * Null or non-finite values become JSON null.
     */
    private fun Double?.jsonNumberOrNull(): FastJsonValue = this?.takeIf { it.isFinite() }?.toJsonNumber() ?: FastJsonValue.Null

    private fun Double.toJsonNumber(): FastJsonValue.NumberValue = FastJsonValue.NumberValue(BigDecimal.valueOf(this))
}
