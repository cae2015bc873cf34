/*
 * Builds final-video version records from workspace assets. fromAssets keeps only post_production
 * and dance_final_merge assets whose payload parses as a JSON object. It reads the status from the
 * first non-blank of several key spellings. Video, thumbnail and duration are filled only when
 * FastFinalAssetVersion.isReadyStatus accepts that status; otherwise they stay null. Each field
 * accepts snake_case and camelCase keys, tried in order.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.spec.fast.final_.FastFinalAssetVersion
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlin.math.abs

object FastFinalAssetMapper {
    private val json = Json { ignoreUnknownKeys = true }

    fun fromAssets(
        assets: List<FastWorkspaceAsset>,
        origin: String?,
    ): List<FastFinalAssetVersion> =
        assets.mapNotNull { asset ->
            if (asset.type != "post_production" && asset.type != "dance_final_merge") return@mapNotNull null
            // A missing payload, invalid JSON, or a JSON array or primitive drops only this asset
            // instead of failing the whole list.
            val payload = asset.payload
                ?.let { runCatching { json.parseToJsonElement(it.value) }.getOrNull() }
                as? JsonObject
                ?: return@mapNotNull null
            val status = payload.firstStatus("status", "provider_status", "providerStatus")
            val ready = FastFinalAssetVersion.isReadyStatus(status)
            FastFinalAssetVersion(
                assetId = asset.id,
                flowIndex = asset.flowIndex,
                version = asset.version,
                isLatest = asset.isLatest == true,
                createdAt = asset.createdAt,
                postProductionStatus = status,
                videoUrl = if (ready) {
                    payload.firstString("video_url", "videoUrl", "result_url", "resultUrl", "final_video_url", "finalVideoUrl")
                        .normalizeFastMediaUrl(origin)
                } else {
                    null
                },
                thumbnailUrl = if (ready) {
                    payload.firstString("thumbnail_url", "thumbnailUrl", "cover_url", "coverUrl", "video_thumb_url", "videoThumbUrl")
                        .normalizeFastMediaUrl(origin)
                } else {
                    null
                },
                durationSeconds = if (ready) {
                    payload.firstFiniteDouble("duration_seconds", "durationSeconds", "duration")
                } else {
                    null
                },
            )
        }

    /**
     * Values are trimmed, and a blank value falls through to the next key, so {"video_url":"
     * ","videoUrl":"a.mp4"} yields a.mp4.
     */
    private fun JsonObject.firstString(vararg names: String): String? =
        names.firstNotNullOfOrNull { name ->
            (this[name] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
        }

    // Returns the raw value, but only when it is not blank.
    private fun JsonObject.firstStatus(vararg names: String): String? =
        names.firstNotNullOfOrNull { name ->
            (this[name] as? JsonPrimitive)?.contentOrNull?.takeIf { it.trim().isNotEmpty() }
        }

    private fun JsonObject.firstFiniteDouble(vararg names: String): Double? =
        names.firstNotNullOfOrNull { name ->
            (this[name] as? JsonPrimitive)?.doubleOrNull?.takeIf { abs(it) <= Double.MAX_VALUE }
        }
}
