/*
 * Turns a loosely shaped music-analysis JSON payload into a normalized result: `decode` unwraps
 * the payload to an object, `toRaw` copies every field into `MusicAnalysisRaw`, and
 * `MusicAnalysisNormalizer` does the rest. Snake and camel spellings are copied into separate raw
 * fields side by side, so choosing between them is left to the normalizer. Each nested section is
 * unwrapped through `asRecord`, so it may arrive as a string-encoded object. Most raw types also
 * keep their source object's `toString()` as `FastRawJson`. The only shared state is the immutable
 * parser and the depth limit.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.music.MusicAnalysisNormalized
import com.jalderel.ai.spec.fast.music.MusicAnalysisNormalizer
import com.jalderel.ai.spec.fast.music.MusicAnalysisRaw
import com.jalderel.ai.spec.fast.music.MusicCompactMetadataRaw
import com.jalderel.ai.spec.fast.music.MusicDeepAnalysisRaw
import com.jalderel.ai.spec.fast.music.MusicLyricLineRaw
import com.jalderel.ai.spec.fast.music.MusicLyricsRaw
import com.jalderel.ai.spec.fast.music.MusicSegmentRaw
import com.jalderel.ai.spec.fast.music.MusicSegmentationRaw
import com.jalderel.ai.spec.fast.music.MusicTimelinePlanRaw
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

/**
 * Converts a music-analysis payload into [MusicAnalysisNormalized] via the spec
 * normalizer. The payload is a dynamically-shaped object read key by key (both
 * snake_case and camelCase keys are accepted); nested objects may also arrive
 * encoded as JSON strings, which a tolerant `ignoreUnknownKeys` [Json] parses.
 */
public object FastMusicAnalysisPayloadMapper {
    /**
     * Allows up to two layers of string encoding: depth 0 parses to depth 1, a string found there
     * parses to depth 2, and a string found at depth 2 gives null.
     */
    private const val MAX_STRING_JSON_DEPTH: Int = 2

    private val json: Json =
        Json { ignoreUnknownKeys = true }

    /**
     * Normalize a decoded music-analysis payload for [assetId]
     * (`createdAt` is the optional record timestamp). Returns `null` when
     * the payload is not (and does not encode) a JSON object.
     */
    public fun decode(payload: JsonElement?, assetId: String, createdAt: String?): MusicAnalysisNormalized? {
        // A null payload, an array, a number, or a string that does not hold an object returns
        // null before the normalizer is called.
        val obj = payload.asRecord() ?: return null
        return MusicAnalysisNormalizer.normalize(obj.toRaw(assetId, createdAt))
    }

    /** Views a [JsonElement] as an object, tolerating an object encoded as a JSON string (bounded depth). */
    private fun JsonElement?.asRecord(depth: Int = 0): JsonObject? = when {
        this is JsonObject -> this
        // `runCatching` turns malformed string content into null; `JsonNull` and non-string
        // primitives fall through to the else branch.
        this is JsonPrimitive && isString && depth < MAX_STRING_JSON_DEPTH ->
            runCatching { json.parseToJsonElement(content).asRecord(depth + 1) }.getOrNull()
        else -> null
    }

    /** The finite numeric value of a JSON primitive — `null` on absent, non-number or non-finite values. */
    private fun JsonElement?.finiteNumberOrNull(): Double? =
        ((this as? JsonPrimitive)?.doubleOrNull)?.takeIf { it.isFinite() }

    /**
     * A key holding a non-array value gives null, the same as an absent key.
     */
    private fun JsonObject.array(key: String): JsonArray? = this[key] as? JsonArray

    /**
     * The first key with a finite number wins, and a key holding a non-number is skipped; for
     * example, {"start_time":"x","start_s":3.5} gives 3.5.
     */
    private fun JsonObject.firstNumber(vararg keys: String): Double? =
        keys.firstNotNullOfOrNull { key -> number(key) }

    /**
     * `doubleOrNull` reads the primitive's content, so a quoted "120" also gives 120.0, while
     * "NaN" is filtered out as non-finite.
     */
    private fun JsonObject.number(key: String): Double? = this[key].finiteNumberOrNull()

    /**
     * Unlike `number`, this accepts only JSON strings, so 5 gives null.
     */
    private fun JsonObject.string(key: String): String? = this[key].stringOrNull()

    private fun JsonElement?.stringOrNull(): String? = (this as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun JsonObject.toCompactRaw(): MusicCompactMetadataRaw {
        // The snake key wins whenever it is present, even holding JSON null, because only a
        // missing key falls through to the camel key.
        val genreTags = this["genre_tags"] ?: this["genreTags"]
        // The same element feeds both fields, so at most one is non-null; array entries that are
        // not strings are dropped.
        return MusicCompactMetadataRaw(
            mood = string("mood"),
            energyShape = string("energy_shape") ?: string("energyShape"),
            genreTagsString = genreTags.stringOrNull(),
            genreTagsArray = (genreTags as? JsonArray)?.mapNotNull { it.stringOrNull() },
        )
    }

    /**
     * Lyric entries that are not objects (or strings encoding objects) are dropped, and the three
     * start spellings are kept unresolved for the normalizer.
     */
    private fun JsonObject.toLyricsRaw() = MusicLyricsRaw(
        lyrics = array("lyrics")?.mapNotNull { it.asRecord() }?.map { lyric ->
            MusicLyricLineRaw(
                text = lyric.string("text"),
                startTime = lyric.number("start_time"),
                startSeconds = lyric.number("startSeconds"),
                start = lyric.number("start"),
            )
        },
        raw = FastRawJson(toString()),
    )

    private fun JsonObject.toRaw(assetId: String, createdAt: String?): MusicAnalysisRaw {
        // Nested sections are looked up under snake keys only.
        val segmentation = this["segmentation_result"].asRecord()?.toSegmentationRaw()
        val lyrics = this["lyrics"].asRecord()?.toLyricsRaw()
        val deep = this["deep_analysis"].asRecord()?.let { deep ->
            MusicDeepAnalysisRaw(
                overallEnergyArc = deep.string("overall_energy_arc") ?: deep.string("overallEnergyArc"),
                raw = FastRawJson(deep.toString()),
            )
        }
        // The field `totalDurationSec` takes the snake key, and `totalDurationSeconds` takes the
        // camel key.
        val timelinePlan = this["timeline_plan"].asRecord()?.let { plan ->
            MusicTimelinePlanRaw(
                totalDurationSec = plan.number("total_duration_sec"),
                totalDurationSeconds = plan.number("totalDurationSec"),
                raw = FastRawJson(plan.toString()),
            )
        }
        // Non-string warnings are dropped.
        val warnings = array("warnings")?.mapNotNull { it.stringOrNull() }
        // The fidelity review is kept only as raw JSON text, and a non-object value gives null.
        val fidelityReview = this["fidelity_review"].asRecord()?.let { FastRawJson(it.toString()) }
        val compact = this["compact"].asRecord()?.toCompactRaw()
        // `beatTimes` keeps the order of the entries and drops non-numeric or non-finite ones;
        // `raw` holds the whole top-level object.
        return MusicAnalysisRaw(
            audioUrlSnake = string("audio_url"),
            audioUrlCamel = string("audioUrl"),
            tempoBpmSnake = number("tempo_bpm"),
            tempoBpmCamel = number("tempoBpm"),
            tempoBpmProvenanceSnake = string("tempo_bpm_provenance"),
            tempoBpmProvenanceCamel = string("tempoBpmProvenance"),
            durationSecondsSnake = number("duration_seconds"),
            durationSecondsCamel = number("durationSeconds"),
            durationSec = number("duration_sec"),
            beatTimes = array("beat_times")?.mapNotNull { it.finiteNumberOrNull() },
            segmentationResult = segmentation,
            lyrics = lyrics,
            deepAnalysis = deep,
            timelinePlan = timelinePlan,
            warnings = warnings,
            fidelityReview = fidelityReview,
            assetId = this@FastMusicAnalysisPayloadMapper.run { assetId },
            createdAt = createdAt,
            compact = compact,
            raw = FastRawJson(toString()),
        )
    }

    /**
     * `index` counts only the segment entries that survived the object filter in
     * `toSegmentationRaw`.
     */
    private fun JsonObject.toSegmentRaw(index: Int): MusicSegmentRaw {
        val start = firstNumber("start_time", "start_s", "startSeconds")
        val end = firstNumber("end_time", "end_s", "endSeconds")
        // An explicit duration key wins; otherwise end minus start is used when end is after
        // start, so start 10 and end 25.5 give 15.5, and end ≤ start gives null.
        val explicitDuration = firstNumber("duration_seconds", "duration_s", "durationSeconds")
            ?: if ((start != null) && (end != null) && (end > start)) end - start else null
        // `order` truncates a numeric `segment_id` (3.7 gives 3, a quoted "4" gives 4) and
        // otherwise falls back to the 1-based position; `durationSecondsCamel` falls back to
        // `explicitDuration`.
        return MusicSegmentRaw(
            segmentId = string("segment_id"),
            id = string("id"),
            order = number("segment_id")?.toInt() ?: (index + 1),
            segmentLabel = string("segment_label"),
            label = string("label"),
            name = string("name"),
            startTime = number("start_time"),
            startS = number("start_s"),
            startSeconds = number("startSeconds"),
            endTime = number("end_time"),
            endS = number("end_s"),
            endSeconds = number("endSeconds"),
            durationSecondsSnake = number("duration_seconds"),
            durationS = number("duration_s"),
            durationSecondsCamel = number("durationSeconds") ?: explicitDuration,
            raw = FastRawJson(toString()),
        )
    }

    /**
     * Non-object segment entries are removed before indexing, so the fallback orders stay
     * consecutive.
     */
    private fun JsonObject.toSegmentationRaw() = MusicSegmentationRaw(
        totalDuration = number("total_duration"),
        totalDurationSec = number("total_duration_sec"),
        durationSeconds = number("duration_seconds"),
        segments = array("segments")?.mapNotNull { it.asRecord() }?.mapIndexed { index, segment ->
            segment.toSegmentRaw(index)
        },
    )
}
