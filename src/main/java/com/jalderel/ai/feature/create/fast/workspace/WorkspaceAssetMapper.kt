/*
 * Turns the reference-image and scene-plan assets of a fast agent session into JSON summaries for
 * the workspace. Each builder picks an asset through latestAsset by key, reads its payload object,
 * and maps every listed item into an insertion-ordered LinkedHashMap of normalized fields. Most
 * fields accept several spellings of a key and fall back to a default. buildReferenceImages pairs
 * the asset with per-image summaries, buildScenePlan wraps the scene fields in a storyboard
 * feedback layer, and buildSection trims a section to the assets whose payload has images.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionState
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlin.math.abs

internal object WorkspaceAssetMapper {
    private val referenceImageKeys = setOf(
        "reference_images",
    )

    private val scenePlanKeys = setOf(
        "scene_plan",
    )

    /**
     * Returns null when no asset matches or its payload is not an object; otherwise it pairs the
     * asset with one summary for each entry that objectList yields under "images", kept in list
     * order.
     */
    fun buildReferenceImages(state: FastAgentSessionState): Pair<FastWorkspaceAsset, List<ReferenceImageSummary>>? {
        val asset = latestAsset(state, referenceImageKeys) ?: return null
        val payload = payloadObject(asset) ?: return null
        val items = objectList(payload, "images").mapIndexed { index, item ->
            val imageRef = parseAssetSource(item["image"])
            // Without ref_id, the id comes from the asset id and the item's position, so asset
            // "a1" at index 2 gives "a1:reference:2" and ids stay distinct within one asset.
            val referenceId = firstString(item, "ref_id") ?: "${asset.id}:reference:$index"
            val role = firstString(item, "role") ?: "reference"
            val name = firstString(item, "name")
            val description = firstString(item, "description")
            val parentReferenceId = firstString(item, "parent_reference_id", "parentReferenceId", "parent_id")
            // Comparing with true makes a missing or non-boolean flag count as false.
            val needsRegen = firstBoolean(item, "needs_regen", "needsRegen") == true
            val fields = LinkedHashMap<String, JsonElement>()
            fields.putString("id", referenceId)
            fields.putNumber("index", index.toDouble())
            fields.putString("assetId", asset.id)
            fields.putString("role", role)
            // The label falls back to role, and role itself defaults to "reference", so the label
            // is never left empty.
            fields.putString("label", name ?: role)
            fields.putString("name", name)
            fields.putString("description", description)
            fields.putString("prompt", firstString(item, "prompt_text"))
            fields.putString("caption", firstString(item, "caption") ?: description)
            fields.putString("imageUrl", imageRef?.url)
            fields.putString("thumbnailUrl", imageRef?.thumbnailUrl)
            fields.putString("parentId", parentReferenceId)
            fields.putString("locationId", firstString(item, "location_id"))
            fields.putBoolean("needsRegen", needsRegen)
            fields.putString(
                "status",
                when {
                    // The order of these branches sets precedence: a flagged item is "warning"
                    // even when it has an image URL, and only unflagged items without a URL are
                    // "pending".
                    needsRegen -> "warning"
                    imageRef?.url != null -> "ready"
                    else -> "pending"
                },
            )
            fields.putElement("metadata", pickFields(item, "source", "model", "prompt", "seed", "error"))
            ReferenceImageSummary(JsonObject(fields), imageRef?.url, imageRef?.thumbnailUrl)
        }
        return asset to items
    }

    /**
     * Keeps the reference section's assets whose payload lists at least one image; a section left
     * without asset keys has nothing to show.
     */
    fun buildSection(section: WorkspaceSection): WorkspaceSection {
        // An asset whose payload is not an object counts as having no images and is dropped.
        val kept = section.assets.filter { asset -> payloadObject(asset)?.let { objectList(it, "images") }.orEmpty().isNotEmpty() }
        return section.copy(
            assetIds = kept.map { it.id },
            assetKeys = kept.map { listOf(it.flowIndex ?: "", it.id).joinToString(":") },
            assets = kept,
        )
    }

    /**
     * Returns null under the same conditions as buildReferenceImages: no matching asset, or a
     * payload that is not an object.
     */
    fun buildScenePlan(state: FastAgentSessionState): FastWorkspaceFeedbackLayer? {
        val asset = latestAsset(state, scenePlanKeys) ?: return null
        val payload = payloadObject(asset) ?: return null
        val scenes = jsonObjectList(payload, "scenes").mapIndexed { index, item ->
            val order = firstDouble(item, "order", "index", "scene_order") ?: (index + 1).toDouble()
            val sceneId = firstString(item, "scene_id", "sceneId")
            val location = firstString(item, "location")
            val locations = firstStringList(item, "locations").ifEmpty { listOfNotNull(location) }
            val startSeconds = firstDouble(item, "start_s", "timeline_start_s", "start_time", "startSeconds", "timelineStartS", "startTime")
            val endSeconds = firstDouble(item, "end_s", "timeline_end_s", "end_time", "endSeconds", "timelineEndS", "endTime")
            // When none of the duration keys is present, the value falls back to the
            // durationSeconds(item) helper.
            val durationSeconds = firstDouble(item, "duration_s", "duration_sec", "duration_seconds", "durationSeconds") ?: durationSeconds(item)
            val fields = LinkedHashMap<String, JsonElement>()
            // Scenes without a scene id get an id built from the asset id and the order written
            // through toPlainNumberString.
            fields.putString("id", sceneId ?: "${asset.id}:scene-plan:${order.toPlainNumberString()}")
            fields.putNumber("order", order)
            fields.putString("sceneId", sceneId)
            // Accept the first key holding a non-blank string or a finite number.
            val musicSegmentId = arrayOf("music_segment_id", "musicSegmentId").firstNotNullOfOrNull { key ->
                (item[key] as? JsonPrimitive)?.takeIf { primitive ->
                    if (primitive.isString) {
                        !primitive.contentOrNull?.trim().isNullOrEmpty()
                    } else {
                        // This comparison is false for NaN as well as for infinities, so both are
                        // rejected. The matching primitive is stored as it is, which keeps a
                        // numeric id as a number.
                        primitive.doubleOrNull?.let { abs(it) <= Double.MAX_VALUE } == true
                    }
                }
            }
            fields.putElement("musicSegmentId", musicSegmentId)
            fields.putStringList("locations", locations)
            fields.putStringList("characters", firstStringList(item, "characters"))
            fields.putStringList("propIds", firstStringList(item, "prop_ids", "propIds"))
            fields.putString("narrativeFunction", firstString(item, "narrative_function", "narrativeFunction"))
            fields.putString("emotionalBeat", firstString(item, "emotional_beat", "emotionalBeat"))
            fields.putString("visualStyle", firstString(item, "visual_style", "visualStyle"))
            fields.putString("atmosphere", firstString(item, "atmosphere"))
            fields.putNumber("startSeconds", startSeconds)
            fields.putNumber("endSeconds", endSeconds)
            fields.putNumber("durationSeconds", durationSeconds)
            JsonObject(fields)
        }
        val data = LinkedHashMap<String, JsonElement>()
        data.putString("stage", "scene_plan")
        data.putString("id", asset.id)
        data.putString("assetId", asset.id)
        // A scene_count of 0 is treated as absent, so the count falls back to the number of parsed
        // scenes: 0 with four scenes yields 4.
        data.putNumber("sceneCount", firstDouble(payload, "scene_count", "sceneCount")?.takeIf { it != 0.0 } ?: scenes.size.toDouble())
        // sceneCount above uses the full list, while the stored scenes pass through
        // WorkspaceJsonSanitizer.limitList first.
        data.putArray("scenes", WorkspaceJsonSanitizer.limitList(scenes))
        data.putElement("runtimeBriefSpine", firstObject(payload, "runtime_brief_spine", "runtimeBriefSpine"))
        data.putElement("fidelityReview", firstObject(payload, "fidelity_review", "fidelityReview"))
        data.putStringList("warnings", firstStringList(payload, "warnings"))
        data.putElement("metadata", pickFields(payload, "status", "model", "warnings"))
        // The layer id embeds the asset id through trimOrDefault, with "latest" as its fallback.
        return FastWorkspaceFeedbackLayer(
            StoryboardStage.SCENE_PLAN,
            "storyboard:scene-plan:${trimOrDefault(asset.id, "latest")}",
            "Scene Plan",
            "shot_plan",
            null,
            JsonObject(data),
        )
    }
}
