/*
 * Turns the storyboard asset picked from an agent session into a list of shot summaries.
 * loadStoryboardShots finds that asset and reads the "shots" list from its payload. Each shot's
 * fields are read under both snake_case and camelCase keys, and its order, id and status are
 * filled in when absent. Every shot yields both an insertion-ordered JSON summary and a typed
 * FastWorkspaceSceneSummary built from the same resolved values. The result pairs the asset with
 * its shots, or is null when no asset or payload object is found.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionState
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject

abstract class StoryboardShotLoader {
    companion object {
        /**
         * Asset types accepted as storyboards; passed to latestAsset to choose the asset.
         */
        val storyboardAssetTypes = setOf("storyboard")

        /**
         * Returns null only when no matching asset or payload object is found; an asset whose
         * shots list is empty yields the asset paired with an empty list.
         */
        fun loadStoryboardShots(state: FastAgentSessionState): Pair<FastWorkspaceAsset, List<FastWorkspaceSceneSummary>>? {
            val asset = latestAsset(state, storyboardAssetTypes) ?: return null
            val payload = payloadObject(asset) ?: return null
            val rawScenes = objectList(payload, "shots")
            val scenes =
                rawScenes.mapIndexed { index, scene ->
                    val gridImageUrl = firstString(scene, "grid_image_url", "gridImageUrl")
                    // The frame source comes from the shot's frame element, or failing that from
                    // the grid image URL wrapped as a JSON string.
                    val frame =
                        parseAssetSource(scene["frame"])
                            ?: parseAssetSource(
                                gridImageUrl
                                    ?.let(::JsonPrimitive),
                            )
                    // The cover is read from the cover image URL alone, also wrapped as a JSON
                    // string before parsing.
                    val cover =
                        parseAssetSource(
                            firstString(scene, "cover_image_url", "coverImageUrl")
                                ?.let(::JsonPrimitive),
                        )
                    // Shots without an order are numbered from one by position, so the third shot
                    // (index 2) gets order 3.0.
                    val order = firstDouble(scene, "order") ?: (index + 1).toDouble()
                    // Without a shot_id, the id is built from the asset id and the order, so shots
                    // of one asset stay distinct as long as their orders differ.
                    val sceneId = firstString(scene, "shot_id") ?: "${asset.id}:scene:${order.toPlainNumberString()}"
                    val sourceSceneId = firstString(scene, "scene_id", "sceneId")
                    // The snake_case list wins; the camelCase list is read only when the first one
                    // is empty.
                    val sourceSceneIds =
                        firstStringList(scene, "source_scene_ids")
                            .ifEmpty { firstStringList(scene, "sourceSceneIds") }
                    val phaseId = firstString(scene, "phase_id", "phaseId")
                    val startSeconds = firstDouble(scene, "start_s", "startSeconds")
                    val endSeconds = firstDouble(scene, "end_s", "endSeconds")
                    val gridRows = firstDouble(scene, "grid_rows", "gridRows")
                    val gridCols = firstDouble(scene, "grid_cols", "gridCols")
                    val cellCount = firstDouble(scene, "cell_count", "cellCount")
                    // Only the grid URL and the frame URL count as an image; a cover alone does
                    // not, so a shot with just a cover falls back to empty status.
                    val hasImage = gridImageUrl != null || frame?.url != null
                    val gridImageId = firstString(scene, "grid_image_id", "gridImageId")
                    // The frame image only counts as a grid image when the shot is laid out as a grid.
                    val resolvedGridUrl = gridImageUrl ?: frame?.url?.takeIf {
                        (gridRows ?: 1.0) > 1.0 || (gridCols ?: 1.0) > 1.0 || gridImageId != null
                    }
                    // A task status of running maps the shot to generating and pending to loading;
                    // an unlisted or missing task status falls back to ready or empty depending on
                    // hasImage.
                    val task = firstObject(scene, "grid_image_task", "gridImageTask")
                    // Without an explicit status, derive one from the grid image task.
                    val status =
                        firstString(scene, "status")
                            ?: when (task?.let { firstString(it, "status") }) {
                                "pending" -> "loading"
                                "submitted", "running" -> "generating"
                                "failed", "stale" -> "failed"
                                else -> if (hasImage) "ready" else "empty"
                            }
                    // A LinkedHashMap keeps keys in insertion order, so the summary's fields come
                    // out in the order written below.
                    val fields = LinkedHashMap<String, JsonElement>()
                    putString(fields, "id", sceneId)
                    putNumber(fields, "index", index.toDouble())
                    putNumber(fields, "order", order)
                    putString(fields, "assetId", asset.id)
                    putString(fields, "sceneId", sourceSceneId)
                    putStringList(fields, "sourceSceneIds", sourceSceneIds)
                    putString(fields, "phaseId", phaseId)
                    putString(fields, "contentType", firstString(scene, "content_type", "contentType"))
                    putString(fields, "frameId", firstString(scene, "frame_id"))
                    putString(fields, "prompt", firstString(scene, "prompt", "camera_prompt_text", "cameraPromptText"))
                    putString(fields, "imageUrl", frame?.url)
                    // The cover URL takes precedence over the frame's own thumbnail.
                    putString(fields, "thumbnailUrl", cover?.url ?: frame?.thumbnailUrl)
                    putString(fields, "gridImageUrl", resolvedGridUrl)
                    putStringList(fields, "locations", firstStringList(scene, "locations"))
                    putNumber(fields, "startSeconds", startSeconds)
                    putNumber(fields, "endSeconds", endSeconds)
                    // An explicit duration field is preferred; otherwise the duration comes from
                    // the shot's durationSeconds extension.
                    putNumber(
                        fields,
                        "durationSeconds",
                        firstDouble(scene, "duration_s", "duration_sec", "durationSeconds")
                            ?: scene.durationSeconds(),
                    )
                    putNumber(fields, "gridRows", gridRows)
                    putNumber(fields, "gridCols", gridCols)
                    putNumber(fields, "cellCount", cellCount)
                    // Lipsync moments are written back as double JSON numbers.
                    putArray(fields, "lipsyncMoments", firstNumberList(scene, "lipsync_moments").map { JsonPrimitive(it.toDouble()) })
                    putString(fields, "phraseArc", firstString(scene, "phrase_arc", "phraseArc"))
                    putString(fields, "transitionLogic", firstString(scene, "transition_logic", "transitionLogic"))
                    putNumber(fields, "payoffCellIdx", firstDouble(scene, "payoff_cell_idx", "payoffCellIdx"))
                    putObject(fields, "visualLock", firstObject(scene, "visual_lock", "visualLock"))
                    putObject(fields, "renderContract", firstObject(scene, "render_contract", "renderContract"))
                    putArray(fields, "referenceInputs", firstObjectList(scene, "reference_inputs", "referenceInputs"))
                    putObject(fields, "referenceUsageStatus", firstObject(scene, "reference_usage_status", "referenceUsageStatus"))
                    // Retryable is true for failed, stale, pending and retry_required task
                    // statuses; retry_required has no branch in the status mapping, so such a shot
                    // can be retryable while showing ready or empty.
                    putBoolean(
                        fields,
                        "retryable",
                        task?.let { firstString(it, "status") } == "failed" ||
                            task?.let { firstString(it, "status") } == "stale" ||
                            task?.let { firstString(it, "status") } == "pending" ||
                            task?.let { firstString(it, "status") } == "retry_required",
                    )
                    putString(fields, "errorMessage", task?.let { firstString(it, "error_message", "errorMessage") })
                    putObject(fields, "lint", firstObject(scene, "lint"))
                    putString(fields, "status", status)
                    // metadata holds only the status, model, prompt, seed and error fields picked
                    // from the raw shot.
                    putObject(fields, "metadata", scene.pickFields("status", "model", "prompt", "seed", "error"))
                    val sceneSummary = JsonObject(fields)
                    // The typed summary reuses the id and URLs resolved above, so it agrees with
                    // the JSON summary on those values.
                    FastWorkspaceSceneSummary(
                        summary = sceneSummary,
                        id = sceneId,
                        sceneId = sourceSceneId,
                        phaseId = phaseId,
                        frameId = firstString(scene, "frame_id"),
                        imageUrl = frame?.url,
                        thumbnailUrl = cover?.url ?: frame?.thumbnailUrl,
                        gridImageUrl = resolvedGridUrl,
                    )
                }
            return asset to scenes
        }
    }
}
