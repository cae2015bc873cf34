/*
 * Turns a workspace asset's JSON payload into a ScenePlanListing whose scene items are sorted by
 * order, each linked to its concept-image entry by scene id. parseWorkspace first builds a map of
 * concepts from the concept image array, then maps each scene entry and looks up its concept in
 * that map, so the concept pass must come first. Private helpers read a field by trying several
 * snake_case and camelCase keys in turn, skipping blank, non-finite or wrong-typed values. A null
 * result means no payload, JSON that does not parse to an object, or no scene objects.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

internal object WorkspacePlanParser {
    /**
     * Ignores unknown keys and accepts lenient syntax; this one instance is reused for every
     * parse.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    fun parseWorkspace(asset: FastWorkspaceAsset): ScenePlanListing? {
        val payload = asset.payload ?: return null
        // A parse exception, or a top-level value that is not an object, yields null instead of
        // throwing.
        val root = runCatching { json.parseToJsonElement(payload.value) as? JsonObject }.getOrNull()
            ?: return null
        // Non-object elements are dropped, and an array holding no objects counts as absent, which
        // makes the whole result null.
        val items = firstObjectList(root, "scenes")
        if (items.isEmpty()) return null
        // Concept entries without a scene id are skipped; if two share an id, toMap keeps the
        // later one.
        val concepts = firstObjectList(root, "concept_images", "conceptImages").mapNotNull { item ->
            val id = firstString(item, "scene_id", "sceneId") ?: return@mapNotNull null
            val image = item["image"]
            // A string image is used directly and an object image gives the first non-blank value
            // among URL-like keys; non-string primitives, arrays and JSON null give no image URL.
            val imageUrl = when (image) {
                is JsonPrimitive -> image.contentOrNull?.takeIf { image.isString }?.trim()
                    ?.takeIf(String::isNotEmpty)
                    ?.let { AssetUrls.resolve(it, asset.mediaOrigin) }
                is JsonObject -> AssetUrls.resolve(
                    firstString(
                        image,
                        "url",
                        "src",
                        "href",
                        "public_url",
                        "publicUrl",
                        "object_key",
                        "objectKey",
                        "payload_ref",
                        "payloadRef",
                    ),
                    asset.mediaOrigin,
                )
                else -> null
            }
            // Thumbnails are read only from an object image, so a plain string image never has
            // one.
            val thumbnailUrl = (image as? JsonObject)?.let {
                AssetUrls.resolve(
                    firstString(
                        it,
                        "thumbnail_url",
                        "thumbnailUrl",
                        "preview_url",
                        "previewUrl",
                        "preview_object_key",
                        "previewObjectKey",
                    ),
                    asset.mediaOrigin,
                )
            }
            val rawStatus = firstString(item, "status")
            val errorKind = firstString(item, "error_kind", "errorKind")
            // Maps the backend status to a display status, taking into account whether an image is already present.
            val displayStatus = when {
                // The error branch comes first, so errorKind wins over any status: status
                // "completed" plus an error kind gives "warning" with an image and "failed"
                // without one.
                rawStatus == "failed" || errorKind != null -> if (imageUrl == null) "failed" else "warning"
                rawStatus == "submission_unknown" -> "warning"
                // Example: status "completed" with no image URL gives "pending", and with an image
                // gives "ready".
                rawStatus in listOf("success", "succeeded", "complete", "completed", "approved") ->
                    if (imageUrl == null) "pending" else "ready"
                rawStatus in listOf("submitting", "queued", "pending") -> "loading"
                rawStatus in listOf("running", "retrying") -> "generating"
                // With an unrecognised status the image decides: an image gives "ready", otherwise
                // the raw status passes through, e.g. "paused", or "pending" when there is none.
                imageUrl != null -> "ready"
                else -> rawStatus ?: "pending"
            }
            // Absent or non-boolean values default to true.
            val isCurrent = listOf("is_current", "isCurrent")
                .firstNotNullOfOrNull { (item[it] as? JsonPrimitive)?.booleanOrNull }
                ?: true
            // A missing revision id is built from the asset id and scene id: asset A and scene s1
            // give "A:concept:s1".
            id to ScenePlanConcept(
                sceneId = id,
                status = displayStatus,
                isCurrent = isCurrent,
                itemRevisionId = firstString(item, "item_revision_id", "itemRevisionId")
                    ?: "${asset.id}:concept:$id",
                usableRevisionId = firstString(item, "usable_revision_id", "usableRevisionId"),
                imageUrl = imageUrl,
                thumbnailUrl = thumbnailUrl,
                errorKind = errorKind,
                errorMessage = firstString(item, "error_message", "errorMessage"),
            )
        }.toMap()
        // sceneCount takes the payload's count truncated to Int and falls back to the number of
        // scene objects parsed.
        return ScenePlanListing(
            scenes = items.mapIndexed { index, item ->
                val order = firstDouble(item, "order", "index", "scene_order") ?: (index + 1).toDouble()
                // Scenes without a scene id get an id built from the asset id and order, e.g.
                // "A:scene-plan:2.0", and never get a concept.
                val rawSceneId = firstString(item, "scene_id", "sceneId")
                // The single location string is used only when the locations array yields no
                // non-blank entries; duplicates are removed in both cases.
                val locations = getStringList(item, "locations")
                // A numeric music segment id is normalised, so 7.0 becomes "7" and 7.5 stays
                // "7.5", while string values are used as trimmed text. Duration prefers an
                // explicit field, else end minus start when end is later: start 4 and end 10 give
                // 6, while equal or reversed times give null.
                ScenePlanItem(
                    id = rawSceneId ?: "${asset.id}:scene-plan:$order",
                    order = order,
                    sceneId = rawSceneId,
                    musicSegmentId = listOf("music_segment_id", "musicSegmentId").firstNotNullOfOrNull { key ->
                            (item[key] as? JsonPrimitive)?.takeIf { !it.isString }?.doubleOrNull?.let { value ->
                                if (!value.isFinite()) null else if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
                            } ?: firstString(item, key)
                        },
                    locations = locations.ifEmpty { listOfNotNull(firstString(item, "location")) }.distinct(),
                    characters = getStringList(item, "characters"),
                    propIds = getStringList(item, "prop_ids").ifEmpty { getStringList(item, "propIds") },
                    narrativeFunction = firstString(item, "narrative_function", "narrativeFunction"),
                    emotionalBeat = firstString(item, "emotional_beat", "emotionalBeat"),
                    visualStyle = firstString(item, "visual_style", "visualStyle"),
                    atmosphere = firstString(item, "atmosphere"),
                    lookIds = getStringList(item, "look_ids").ifEmpty { getStringList(item, "lookIds") },
                    startSeconds = firstDouble(item, "start_s", "timeline_start_s", "start_time", "startSeconds", "timelineStartS", "startTime"),
                    endSeconds = firstDouble(item, "end_s", "timeline_end_s", "end_time", "endSeconds", "timelineEndS", "endTime"),
                    durationSeconds = firstDouble(item, "duration_s", "duration_sec", "duration_seconds", "durationSeconds")
                        ?: firstDouble(item, "start_s", "timeline_start_s", "start_time", "startSeconds", "timelineStartS", "startTime")?.let { start ->
                            firstDouble(item, "end_s", "timeline_end_s", "end_time", "endSeconds", "timelineEndS", "endTime")
                                ?.takeIf { it > start }
                                ?.minus(start)
                        },
                    type = firstString(item, "type", "scene_type", "sceneType", "content_type", "contentType"),
                    lipsync = firstString(item, "lipsync", "lip_sync", "lipSync"),
                    mood = firstString(item, "mood"),
                    concept = rawSceneId?.let(concepts::get),
                )
            }.sortedBy { it.order },
            warnings = getStringList(root, "warnings"),
            sceneCount = firstDouble(root, "scene_count", "sceneCount")?.toInt() ?: items.size,
        )
    }

    /**
     * Returns the value of the first key that parses as a finite number; numeric strings count
     * too, because doubleOrNull reads the primitive's content.
     */
    private fun firstDouble(item: JsonObject, vararg keys: String): Double? {
        return keys.firstNotNullOfOrNull { key ->
            (item[key] as? JsonPrimitive)?.doubleOrNull?.takeIf { it.isFinite() }
        }
    }

    /**
     * Tries the keys in order and returns the first array holding at least one object, or an empty
     * list.
     */
    private fun firstObjectList(root: JsonObject, vararg keys: String): List<JsonObject> {
        return keys.firstNotNullOfOrNull { key ->
            (root[key] as? JsonArray)
                ?.filterIsInstance<JsonObject>()
                ?.takeIf(List<JsonObject>::isNotEmpty)
        }.orEmpty()
    }

    /**
     * Returns the first trimmed non-blank value; numbers and booleans come back as their text, and
     * blank strings fall through to the next key.
     */
    private fun firstString(item: JsonObject, vararg keys: String): String? {
        return keys.firstNotNullOfOrNull { key ->
            (item[key] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf(String::isNotEmpty)
        }
    }

    /**
     * Collects trimmed non-blank primitive entries from a single key; a missing key or a non-array
     * value gives an empty list.
     */
    private fun getStringList(root: JsonObject, key: String): List<String> {
        return (root[key] as? JsonArray)
            ?.mapNotNull { value ->
                (value as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf(String::isNotEmpty)
            }
            .orEmpty()
    }
}

/** The asset's scene plan, or null when its payload holds none. */
internal fun FastWorkspaceAsset.toScenePlanWorkspace(): ScenePlanListing? = WorkspacePlanParser.parseWorkspace(this)
