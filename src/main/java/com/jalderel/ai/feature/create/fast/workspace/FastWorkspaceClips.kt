/*
 * Turns a workspace asset's JSON payload into an ordered list of timeline clips. buildClipItems
 * reads clip objects from the first array found under "clips", "videos" or "items" and resolves
 * each clip's video, cover, ids, thumbnail and status. It then appends placeholder clips for clip
 * tasks and failed tasks whose ids were not already used. Finally it marks clips retryable when
 * their phase id is listed as retryable. Scene previews and grid sizes come from a lookup built
 * from the source asset's "shots", and every media reference is resolved against the asset's media
 * origin through parseMediaSource.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

internal object FastWorkspaceClips {
    /**
     * Matches an image extension at the very end of the text, ignoring case; callers strip the
     * query and fragment first, so "a.PNG?x=1" still counts as an image.
     */
    private val imageExtensionRegex = Regex("\\.(png|jpe?g|webp|gif|avif|svg)$", RegexOption.IGNORE_CASE)

    /** Reads a media reference given either as a plain string or as an object with url, preview, type and duration. */
    fun parseMediaSource(element: JsonElement?, mediaOrigin: String?): MediaSource? {
        // Only string primitives produce a source; numbers, booleans and JSON null fall through to
        // the final return null.
        if (element is JsonPrimitive) {
            val primitive = element.takeIf { it.isString }
            if (primitive != null) {
                // A bare string yields only a resolved url, with no thumbnail, mime type or
                // duration.
                return MediaSource(
                    AssetUrls.resolve(primitive.contentOrNull, mediaOrigin),
                    null,
                    null,
                    null,
                )
            }
        } else if (element is JsonObject) {
            // Each field takes the first of its snake_case or camelCase aliases that firstString
            // finds, and the url and thumbnail are resolved against the media origin.
            return MediaSource(
                AssetUrls.resolve(
                    element.firstString(
                        "url", "src", "href", "public_url", "publicUrl", "object_key", "objectKey",
                        "payload_ref", "payloadRef",
                    ),
                    mediaOrigin,
                ),
                AssetUrls.resolve(
                    element.firstString(
                        "thumbnail_url", "thumbnailUrl", "preview_url", "previewUrl", "preview_object_key",
                        "previewObjectKey", "cover_url", "coverUrl", "cover_image_url", "coverImageUrl",
                        "storyboard_cover_image_url", "storyboardCoverImageUrl",
                    ),
                    mediaOrigin,
                ),
                element.firstString("mime_type", "mimeType"),
                element.firstDouble("duration_sec", "durationSeconds", "duration"),
            )
        }
        // Null, arrays and non-string primitives give null, which lets callers chain fallbacks
        // with the elvis operator.
        return null
    }

    /**
     * Returns the real clips in payload order followed by the task placeholders, or an empty list
     * when payloadObject finds no payload.
     */
    fun buildClipItems(
        asset: FastWorkspaceAsset,
        sourceAsset: FastWorkspaceAsset?,
    ): List<TimelineClip> {
        val payload = payloadObject(asset) ?: return emptyList()
        // The camelCase key is read only when the snake_case list is empty; the result is a set
        // because it is only used for membership checks.
        val retryablePhaseIds = payload.firstStringList("retryable_phase_ids")
            .ifEmpty { payload.firstStringList("retryablePhaseIds") }
            .toSet()
        val failedTasks = payload.firstObjectList("failed_tasks").ifEmpty { payload.firstObjectList("failedTasks") }
        val clipTasks = payload.firstObjectList("clip_tasks").ifEmpty { payload.firstObjectList("clipTasks") }
        val shotPreviews = buildSourceScenePreviewLookup(sourceAsset)
        // Only the first key holding a JsonArray is used, so a non-array "clips" value is passed
        // over in favour of "videos".
        val clips = arrayOf("clips", "videos", "items")
            .firstNotNullOfOrNull { key -> payload[key] as? JsonArray }
            ?: JsonArray(emptyList())
        // Non-object elements are dropped but still advance the index; for [obj, "x", obj] the
        // kept clips get indices 0 and 2 and default orders 1.0 and 3.0.
        val clipItems = clips.mapIndexedNotNull { index, element ->
            val clip = element as? JsonObject ?: return@mapIndexedNotNull null
            val order = clip.firstDouble("order") ?: (index + 1).toDouble()
            val explicitVideoSource = parseMediaSource(clip["video"], asset.mediaOrigin)
            val legacyVideoSource = clip.firstString("video_url", "videoUrl")
                ?.let { parseMediaSource(JsonPrimitive(it), asset.mediaOrigin) }
            // The "video" field takes precedence over the flat video_url field.
            val videoSource = explicitVideoSource ?: legacyVideoSource
            val sourceVideoRef = videoSource?.url
            val looksLikeImage = sourceVideoRef != null &&
                (
                    sourceVideoRef.startsWith("data:image/") ||
                        imageExtensionRegex.containsMatchIn(sourceVideoRef.substringBefore('?').substringBefore('#'))
                    )
            val videoUrl = sourceVideoRef?.takeUnless { looksLikeImage }
            val legacyImageUrl = sourceVideoRef?.takeIf { looksLikeImage }
            // Cover fallbacks are tried in order: the "cover" field, then the storyboard cover,
            // the cover url and the thumbnail url.
            val coverSource = parseMediaSource(clip["cover"], asset.mediaOrigin)
                ?: clip.firstString("storyboard_cover_image_url", "storyboardCoverImageUrl")
                    ?.let { parseMediaSource(JsonPrimitive(it), asset.mediaOrigin) }
                ?: clip.firstString("cover_url", "coverUrl")
                    ?.let { parseMediaSource(JsonPrimitive(it), asset.mediaOrigin) }
                ?: clip.firstString("thumbnail_url", "thumbnailUrl")
                    ?.let { parseMediaSource(JsonPrimitive(it), asset.mediaOrigin) }
            val phaseId = clip.firstString("phase_id", "phaseId")
            val sceneId = clip.firstString("scene_id", "sceneId")
            // The id falls back from the phase id to the clip or shot ids, and last to a synthetic
            // id built from the asset id and order; two id-less clips with equal order therefore
            // share an id.
            val shotId = phaseId
                ?: clip.firstString("clip_id", "clipId", "shot_id", "shotId")
                ?: "${asset.id}:shot:${formatOrder(order)}"
            // The source scene id prefers the scene id, then source_shot_id; after that it uses
            // the phase id when present, and the shot id otherwise.
            val sourceShotId = sceneId
                ?: clip.firstString("source_shot_id", "sourceShotId")
                ?: if (phaseId != null) phaseId else clip.firstString("shot_id", "shotId")
            val imageUrls = clip.firstStringList("image_urls").ifEmpty { clip.firstStringList("imageUrls") }.mapNotNull {
                AssetUrls.resolve(it, asset.mediaOrigin)
            }
            // Candidate ids are looked up in this order, and the first one with a preview wins.
            val sourcePreview = listOf(sourceShotId, sceneId, phaseId, clip.firstString("shot_id", "shotId"))
                .firstNotNullOfOrNull { key -> key?.let { shotPreviews[it] } }
            // An image taken from the video field always wins; otherwise the first image url is
            // dropped when the source preview uses a split preview, so the thumbnail falls through
            // to the scene preview.
            val resolvedImageUrl = legacyImageUrl ?: if (sourcePreview?.usesSplitPreview == true) null else imageUrls.firstOrNull()
            val thumbnail = resolveShotThumbnail(
                videoSource = videoSource,
                coverSource = coverSource,
                resolvedImageUrl = resolvedImageUrl,
                sourcePreview = sourcePreview,
            )
            // Grid layout of the source scene only applies when the thumbnail comes from a source image or scene.
            val scenePreview = sourcePreview.takeIf {
                thumbnail.source == ThumbnailSourceType.SOURCE_IMAGE || thumbnail.source == ThumbnailSourceType.SOURCE_SCENE
            }
            // Duration comes from explicit keys first, then from durationSeconds on the clip, and
            // last from the video source.
            val displayDurationSeconds = clip.firstDouble("duration_sec", "duration_s", "durationSeconds")
                ?: clip.durationSeconds()
                ?: videoSource?.durationSeconds
            // Whether a video url exists decides which status table applies; see
            // normalizeClipStatus.
            val status = normalizeClipStatus(clip.firstString("status"), videoUrl != null)
            TimelineClip(
                id = shotId,
                index = index,
                order = order,
                phaseId = phaseId,
                sceneId = sceneId,
                sourceSceneId = sourceShotId,
                startSeconds = clip.firstDouble("start_s", "startSeconds"),
                endSeconds = clip.firstDouble("end_s", "endSeconds"),
                durationSeconds = displayDurationSeconds,
                prompt = clip.firstString("prompt", "video_prompt", "prompt_text", "camera_prompt_text", "cameraPromptText"),
                negativePrompt = clip.firstString("negative_prompt", "negativePrompt"),
                imageUrls = imageUrls,
                videoUrl = videoUrl,
                thumbnailUrl = thumbnail.url,
                thumbnailSource = thumbnail.source,
                mediaType = videoSource?.mimeType ?: clip.firstString("media_type", "mediaType", "mime_type", "mimeType") ?: "video/*",
                gridRows = clip.firstDouble("grid_rows", "gridRows")?.toInt() ?: scenePreview?.gridRows,
                gridColumns = clip.firstDouble("grid_cols", "gridCols")?.toInt() ?: scenePreview?.gridColumns,
                cellCount = clip.firstDouble("cell_count", "cellCount")?.toInt() ?: scenePreview?.cellCount,
                lipsync = clip.firstBoolean("lipsync") ?: false,
                playable = videoUrl != null,
                retryable = clip.firstBoolean("retryable") ?: (status == "failed"),
                itemRevisionId = clip.firstString("item_revision_id", "itemRevisionId"),
                usableRevisionId = clip.firstString("usable_revision_id", "usableRevisionId"),
                videoArtifactId = clip.firstString("video_artifact_id", "videoArtifactId"),
                errorKind = clip.firstString("error_kind", "errorKind"),
                errorMessage = clip.firstString("error_message", "errorMessage"),
                status = status,
                assetId = asset.id,
                flowIndex = asset.flowIndex,
                version = asset.version,
                createdAt = asset.createdAt,
                metadata = clip,
            )
        }

        // Holds the ids and phase ids of the real clips, so tasks that repeat them produce no
        // placeholder.
        val seenIds = mutableSetOf<String>().apply {
            clipItems.forEach { clip ->
                add(clip.id)
                clip.phaseId?.let { add(it) }
            }
        }
        // Failed tasks are marked as failed unless the task carries its own status.
        val placeholders = (clipTasks + failedTasks.map { task ->
            JsonObject(mutableMapOf<String, JsonElement>("status" to JsonPrimitive("failed")).apply { putAll(task) })
        }).mapIndexedNotNull { index, task ->
            val phaseId = task.firstString("phase_id", "phaseId")
            // Task ids fall back from the phase id to the clip or task id, and then to a synthetic
            // id built from the task's 1-based position.
            val shotId = phaseId
                ?: task.firstString("clip_id", "clipId", "task_id", "taskId")
                ?: "${asset.id}:task:${index + 1}"
            // Skipped tasks still advance the index, so later placeholders keep the gap in their
            // index and order.
            if (shotId in seenIds || (phaseId != null && phaseId in seenIds)) return@mapIndexedNotNull null
            // Recording the new ids also drops later duplicates among the tasks themselves, and
            // clip tasks are listed before failed tasks, so a clip task wins over a failed task
            // with the same id.
            seenIds.add(shotId)
            phaseId?.let { seenIds.add(it) }
            // Placeholders are numbered after the real clips; with three clips, the second task
            // gets index 4 and order 5.0.
            val shotIndex = clipItems.size + index
            val preview = phaseId?.let { shotPreviews[it] }
            // A missing status becomes "pending", which the non-playable table keeps unchanged.
            val status = normalizeClipStatus(task.firstString("status") ?: "pending", false)
            TimelineClip(
                id = shotId,
                index = shotIndex,
                order = (shotIndex + 1).toDouble(),
                phaseId = phaseId,
                sceneId = null,
                sourceSceneId = phaseId,
                startSeconds = null,
                endSeconds = null,
                durationSeconds = null,
                prompt = null,
                negativePrompt = null,
                imageUrls = emptyList(),
                videoUrl = null,
                thumbnailUrl = preview?.url,
                thumbnailSource = if (preview == null) ThumbnailSourceType.PLACEHOLDER else ThumbnailSourceType.SOURCE_SCENE,
                mediaType = "video/*",
                gridRows = preview?.gridRows,
                gridColumns = preview?.gridColumns,
                cellCount = preview?.cellCount,
                lipsync = false,
                playable = false,
                retryable = task.firstBoolean("retryable")
                    ?: (phaseId != null && phaseId in retryablePhaseIds || status == "failed"),
                itemRevisionId = task.firstString("item_revision_id", "itemRevisionId"),
                usableRevisionId = task.firstString("usable_revision_id", "usableRevisionId"),
                videoArtifactId = task.firstString("video_artifact_id", "videoArtifactId"),
                errorKind = task.firstString("error_kind", "errorKind"),
                errorMessage = task.firstString("error_message", "errorMessage"),
                status = status,
                assetId = asset.id,
                flowIndex = asset.flowIndex,
                version = asset.version,
                createdAt = asset.createdAt,
                metadata = task,
            )
        }

        // An explicit retryable=false on a real clip is still overridden by the retryable phase
        // list, while placeholders use this list only when they have no flag of their own.
        return clipItems.map { clip ->
            val phaseRetryable = clip.phaseId?.let(retryablePhaseIds::contains) == true
            clip.copy(retryable = clip.retryable || phaseRetryable)
        } + placeholders
    }

    /** Maps shot, scene, phase and frame ids of the source asset to the preview of that shot. */
    private fun buildSourceScenePreviewLookup(sourceAsset: FastWorkspaceAsset?): Map<String, SourceScenePreview> {
        // Without a source asset or its payload no previews exist, and every preview lookup
        // misses.
        if (sourceAsset == null) return emptyMap()
        val sourcePayload = payloadObject(sourceAsset) ?: return emptyMap()
        val lookup = LinkedHashMap<String, SourceScenePreview>()
        // The default order uses the position in the "shots" array, including shots that are
        // skipped further down.
        sourcePayload.objectArray("shots").forEachIndexed { index, shot ->
            val gridImageUrl = shot.firstString("grid_image_url", "gridImageUrl")
            // The frame comes from the "frame" field, or failing that from the grid image url.
            val frameSource = parseMediaSource(shot["frame"], sourceAsset.mediaOrigin)
                ?: parseMediaSource(gridImageUrl?.let { JsonPrimitive(it) }, sourceAsset.mediaOrigin)
            val coverImageUrl = shot.firstString("cover_image_url", "coverImageUrl")
            val coverSource = parseMediaSource(coverImageUrl?.let { JsonPrimitive(it) }, sourceAsset.mediaOrigin)
            // A cover image is preferred; otherwise the frame's thumbnail stands in as the cover,
            // and only then is the frame url itself used.
            val coverUrl = coverSource?.url ?: frameSource?.thumbnailUrl
            val frameUrl = frameSource?.url
            // Shots with no usable url add nothing to the lookup.
            val previewUrl = coverUrl ?: frameUrl ?: return@forEachIndexed
            val hasCoverImage = coverUrl != null
            // A preview backed by a cover carries no grid rows, columns or cell count; those are
            // only read for frame previews.
            val gridRows = if (!hasCoverImage) shot.firstDouble("grid_rows", "gridRows")?.toInt() else null
            val gridColumns = if (!hasCoverImage) shot.firstDouble("grid_cols", "gridCols")?.toInt() else null
            val cellCount = if (!hasCoverImage) shot.firstDouble("cell_count", "cellCount")?.toInt() else null
            val preview = SourceScenePreview(previewUrl, gridRows, gridColumns, cellCount, hasCoverImage)
            val order = shot.firstDouble("order") ?: (index + 1).toDouble()
            // Only the snake_case "shot_id" is read here; without it the key is synthetic, built
            // from the source asset id and order.
            val shotKey = shot.firstString("shot_id") ?: "${sourceAsset.id}:scene:${formatOrder(order)}"
            listOf(
                shotKey,
                shot.firstString("scene_id", "sceneId"),
                shot.firstString("phase_id", "phaseId"),
                shot.firstString("frame_id", "frameId"),
            ).filterNotNull().forEach { lookup[it] = preview }
        }
        // When several shots share an id, the later shot's preview overwrites the earlier one.
        return lookup
    }

    /** Picks the thumbnail by priority: video thumbnail, cover, source image, source scene, placeholder. */
    private fun resolveShotThumbnail(
        videoSource: MediaSource?,
        coverSource: MediaSource?,
        resolvedImageUrl: String?,
        sourcePreview: SourceScenePreview?,
    ): ShotThumbnail {
        val videoThumbnailUrl = videoSource?.thumbnailUrl
        // The cover's own url is preferred over its thumbnail.
        val coverUrl = coverSource?.url ?: coverSource?.thumbnailUrl
        val sceneUrl = sourcePreview?.url
        // The first non-null candidate decides both the url and its source type, so a video
        // thumbnail hides any cover or scene image.
        return when {
            videoThumbnailUrl != null -> ShotThumbnail(videoThumbnailUrl, ThumbnailSourceType.VIDEO_THUMBNAIL)
            coverUrl != null -> ShotThumbnail(coverUrl, ThumbnailSourceType.COVER)
            resolvedImageUrl != null -> ShotThumbnail(resolvedImageUrl, ThumbnailSourceType.SOURCE_IMAGE)
            sceneUrl != null -> ShotThumbnail(sceneUrl, ThumbnailSourceType.SOURCE_SCENE)
            else -> ShotThumbnail(null, ThumbnailSourceType.PLACEHOLDER)
        }
    }

    /**
     * Maps raw statuses to display statuses, and the table depends on playability: "completed"
     * becomes "ready" when playable but "non-playable" when not.
     */
    fun normalizeClipStatus(status: String?, playable: Boolean): String {
        // For playable clips, success synonyms become "ready" and partial or unknown submissions
        // become "warning"; any other value passes through, and null becomes "ready".
        if (playable) {
            return when (status) {
                "success", "completed", "complete", "succeeded", "approved", "skipped" -> "ready"
                "partially_succeeded", "submission_unknown" -> "warning"
                else -> status ?: "ready"
            }
        }
        // A clip with no video and no status gets "non-playable".
        if (status == null) return "non-playable"
        // In-progress states pass through unchanged, failure synonyms collapse to "failed", and
        // any status not listed becomes "non-playable".
        return when (status) {
            "submitting", "queued", "pending", "retrying", "running" -> status
            "failed", "retry_required", "error" -> "failed"
            "partially_succeeded", "submission_unknown" -> "warning"
            else -> "non-playable"
        }
    }
}
