/*
 * Builds a FastFinalRawManifest, a list of video entries plus one music track, from one of three
 * inputs: workspace assets with JSON payloads, a legacy task detail, or a versioned task detail.
 * For workspace assets, fromAssets first resolves a flow index, then keeps the latest video or
 * music asset of each type within that flow using the shared assetComparator. It then parses each
 * kept payload leniently and reads URLs and numbers from several alternative key spellings.
 * normalizeFastMediaUrl decides every final URL, and each entry point returns null instead of a
 * manifest that lacks videos or music.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskDetail
import com.jalderel.ai.spec.fast.final_.FastRawMusicAsset
import com.jalderel.ai.spec.fast.final_.FastRawVideoAsset
import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetail
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAssets
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

internal object FastFinalManifestMapper {
    /**
     * Used only by parseElement, for parseToJsonElement.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    fun fromAssets(
        threadId: String,
        requestedFlowIndex: String?,
        assets: FastWorkspaceAssets,
        origin: String,
    ): FastFinalRawManifest? {
        val allAssets = assets.assets
        val resolvedFlowIndex = resolveFlowIndex(requestedFlowIndex, allAssets)
        val manifestAssets = selectManifestAssets(allAssets, resolvedFlowIndex)
        // distinctBy drops an entry reached twice with the same identity and URL. Entries with no
        // order sort as Int.MAX_VALUE, so they come after an entry with order 3, with ties broken
        // by identity.
        val videos = manifestAssets
            .asSequence()
            .filter { it.isVideoAsset() }
            .flatMap { it.videoAssets(origin).asSequence() }
            .distinctBy { it.identity to it.url }
            .sortedWith(compareBy<FastRawVideoAsset> { it.order ?: Int.MAX_VALUE }.thenBy { it.identity })
            .toList()
        // The reversed comparator puts the latest asset first. Each music type forms its own
        // group, so if the "music" asset's payload yields no URL, a kept "audio" asset can still
        // supply the track.
        val music = manifestAssets
            .asSequence()
            .filter { it.isMusicAsset() }
            .sortedWith(assetComparator.reversed())
            .mapNotNull { it.toMusicAsset(origin) }
            .firstOrNull()
        // Both parts are required: a manifest with videos but no music, or the reverse, comes back
        // as null.
        return if (videos.isNotEmpty() && music != null) {
            FastFinalRawManifest(
                threadId = threadId,
                flowIndex = resolvedFlowIndex,
                videos = videos,
                music = music,
            )
        } else {
            null
        }
    }

    /**
     * stableId falls back to threadId when recordId is null, so identities stay unique to this
     * task. With no slices, the single videoUrl becomes entry 0. Otherwise each slice's position
     * becomes its order, and its durationSeconds also fills measuredDurationSeconds.
     */
    fun fromLegacy(
        detail: FastLegacyTaskDetail,
        threadId: String,
        origin: String? = null,
    ): FastFinalRawManifest? {
        val stableId = detail.recordId ?: threadId
        val videos = if (detail.sliceVideos.isEmpty()) {
            val url = detail.videoUrl.normalizeFastMediaUrl(origin) ?: return null
            listOf(
                FastRawVideoAsset(
                    identity = "legacy:$stableId:video",
                    url = url,
                    order = 0,
                    durationSeconds = detail.videoInfo?.duration,
                )
            )
        } else {
            detail.sliceVideos.mapIndexed { index, slice ->
                val url = slice.videoUrl.normalizeFastMediaUrl(origin) ?: return null
                FastRawVideoAsset(
                    identity = "legacy:$stableId:slice:${slice.id}",
                    url = url,
                    order = index,
                    durationSeconds = slice.durationSeconds,
                    expectedDurationSeconds = null,
                    startSeconds = slice.startSeconds,
                    endSeconds = slice.endSeconds,
                    measuredDurationSeconds = slice.durationSeconds,
                )
            }
        }
        // No usable music URL means no manifest, even when videos were found.
        val musicUrl = detail.musicUrl.normalizeFastMediaUrl(origin) ?: return null
        return FastFinalRawManifest(
            threadId = threadId,
            flowIndex = null,
            videos = videos,
            music = FastRawMusicAsset(
                identity = "legacy:$stableId:music",
                assetId = null,
                url = musicUrl,
                durationSeconds = null,
            ),
        )
    }

    /**
     * Mirrors fromLegacy, but uses recordId without a fallback, carries detail.flowIndex, leaves
     * the generated video's duration null, and takes slice bounds from the range fields.
     */
    fun fromVersioned(
        detail: FastVersionedTaskDetail,
        threadId: String,
        origin: String? = null,
    ): FastFinalRawManifest? {
        val videos = if (detail.slices.isEmpty()) {
            val url = detail.generatedVideoUrl.normalizeFastMediaUrl(origin) ?: return null
            listOf(
                FastRawVideoAsset(
                    identity = "versioned:${detail.recordId}:video",
                    url = url,
                    order = 0,
                    durationSeconds = null,
                )
            )
        } else {
            detail.slices.mapIndexed { index, slice ->
                val url = slice.videoUrl.normalizeFastMediaUrl(origin) ?: return null
                FastRawVideoAsset(
                    identity = "versioned:${detail.recordId}:slice:${slice.id}",
                    url = url,
                    order = index,
                    durationSeconds = slice.durationSeconds,
                    expectedDurationSeconds = null,
                    startSeconds = slice.rangeStartSeconds,
                    endSeconds = slice.rangeEndSeconds,
                    measuredDurationSeconds = slice.durationSeconds,
                )
            }
        }
        val musicUrl = detail.musicUrl.normalizeFastMediaUrl(origin) ?: return null
        return FastFinalRawManifest(
            threadId = threadId,
            flowIndex = detail.flowIndex,
            videos = videos,
            music = FastRawMusicAsset(
                identity = "versioned:${detail.recordId}:music",
                assetId = null,
                url = musicUrl,
                durationSeconds = null,
            ),
        )
    }

    /**
     * A non-blank requested index wins, trimmed. Otherwise the flow index comes from the latest
     * post-production asset, then the latest video, then the latest music. If the latest asset of
     * a kind has a blank index, the search moves on to the next kind rather than to an older asset
     * of the same kind.
     */
    private fun resolveFlowIndex(
        requestedFlowIndex: String?,
        assets: List<FastWorkspaceAsset>,
    ): String? =
        requestedFlowIndex.nonBlankOrNull()
            ?: selectLatestAsset(assets.filter { it.isPostProductionAsset() })?.flowIndex.nonBlankOrNull()
            ?: selectLatestAsset(assets.filter { it.isVideoAsset() })?.flowIndex.nonBlankOrNull()
            ?: selectLatestAsset(assets.filter { it.isMusicAsset() })?.flowIndex.nonBlankOrNull()

    /**
     * Groups video and music assets by lowercased type and keeps the latest of each group. With no
     * flow index, assets without one are preferred, and all assets are used only if none lack an
     * index. With a flow index, only trimmed exact matches count, and a group with no match is
     * dropped.
     */
    private fun selectManifestAssets(
        assets: List<FastWorkspaceAsset>,
        flowIndex: String?,
    ): List<FastWorkspaceAsset> =
        assets
            .filter { it.isVideoAsset() || it.isMusicAsset() }
            .groupBy { it.type.lowercase() }
            .values
            .mapNotNull { groupedAssets ->
                val candidates = if (flowIndex == null) {
                    groupedAssets.filter { it.flowIndex.nonBlankOrNull() == null }
                        .ifEmpty { groupedAssets }
                } else {
                    groupedAssets.filter { it.flowIndex.nonBlankOrNull() == flowIndex }
                }
                selectLatestAsset(candidates)
            }

    /**
     * Returns null for an empty list; otherwise the greatest asset under assetComparator.
     */
    private fun selectLatestAsset(assets: List<FastWorkspaceAsset>): FastWorkspaceAsset? =
        assets.maxWithOrNull(assetComparator)

    /**
     * The comparator ranks assets in this order: isLatest true beats false or null, then a higher
     * version (null counts as 0), then a later createdAt by plain string order (null sorts first),
     * then the flow index, then id. For example, two isLatest assets with versions 2 and 3 resolve
     * to version 3.
     */
    private val assetComparator = Comparator<FastWorkspaceAsset> { left, right ->
        compareValues(left.isLatest == true, right.isLatest == true)
            .takeIf { it != 0 }
            ?: compareValues(left.version ?: 0, right.version ?: 0)
            .takeIf { it != 0 }
            ?: compareValues(left.createdAt ?: "", right.createdAt ?: "")
            .takeIf { it != 0 }
            ?: compareFlowIndexes(left.flowIndex, right.flowIndex)
            .takeIf { it != 0 }
            ?: left.id.compareTo(right.id)
    }

    /**
     * A null index ranks below any non-null one. When both indexes parse as numbers and differ,
     * they compare numerically, so "10" outranks "9" although "9" > "10" as strings. Equal numbers
     * such as "1" and "1.0" fall back to string order, so "1" < "1.0".
     */
    private fun compareFlowIndexes(left: String?, right: String?): Int {
        if (left == right) return 0
        if (left == null) return -1
        if (right == null) return 1
        val leftNumber = left.toDoubleOrNull()
        val rightNumber = right.toDoubleOrNull()
        if (leftNumber != null && rightNumber != null && leftNumber != rightNumber) {
            return leftNumber.compareTo(rightNumber)
        }
        return left.compareTo(right)
    }

    private fun FastWorkspaceAsset.toMusicAsset(assetOrigin: String): FastRawMusicAsset? {
        val payloadElement = parseElement(payload?.value) ?: return null
        // The root object also heads flattenObjects' result, so it appears twice; that is harmless
        // because only the first match is used. The search runs depth-first, parents before
        // children.
        val objects = listOfNotNull(payloadElement as? JsonObject) + payloadElement.flattenObjects()
        val object_ = objects.firstOrNull { item ->
            item.firstString(
                "audio_url",
                "audioUrl",
                "music_url",
                "musicUrl",
                "s3_url",
                "s3Url",
                "url",
            ) != null
        } ?: return null
        // The object was chosen because one of these keys holds a value, so this lookup only
        // repeats the match.
        val rawUrl = object_.firstString(
            "audio_url",
            "audioUrl",
            "music_url",
            "musicUrl",
            "s3_url",
            "s3Url",
            "url",
        ) ?: return null
        return FastRawMusicAsset(
            identity = id,
            assetId = object_.firstString("asset_id", "assetId", "music_id", "musicId") ?: id,
            url = rawUrl.normalizeFastMediaUrl(assetOrigin) ?: return null,
            durationSeconds = object_.firstDouble("duration_seconds", "durationSeconds", "duration"),
        )
    }

    /**
     * Every object in the flattened payload is a candidate, and index is its position in that
     * list, counting objects that were skipped. For example, {"clips":[{"video_url":"a.mp4"}]}
     * flattens to the root and the clip. The root has no URL key and is skipped, and the clip
     * yields identity "<id>:video:1" with order 1.
     */
    private fun FastWorkspaceAsset.videoAssets(assetOrigin: String): List<FastRawVideoAsset> {
        val payloadElement = parseElement(payload?.value) ?: return emptyList()
        return payloadElement.flattenObjects().mapIndexedNotNull { index, object_ ->
            val rawUrl = object_.firstString(
                "video_url",
                "videoUrl",
                "result_url",
                "resultUrl",
                "generate_result",
                "generateResult",
                "output_video_url",
                "outputVideoUrl",
                "url",
            ) ?: return@mapIndexedNotNull null
            // An object with an audio or music key but no video_url or videoUrl is a music entry
            // whose generic url must not become a video.
            if (
                object_.firstString("audio_url", "audioUrl", "music_url", "musicUrl") != null &&
                object_.firstString("video_url", "videoUrl") == null
            ) {
                return@mapIndexedNotNull null
            }
            val normalizedUrl = rawUrl.normalizeFastMediaUrl(assetOrigin)
            // URLs whose path ends in an image or audio extension are dropped even when they sit
            // under a video key.
            if (normalizedUrl == null || normalizedUrl.isLikelyImageUrl() || normalizedUrl.isLikelyAudioUrl()) {
                return@mapIndexedNotNull null
            }
            FastRawVideoAsset(
                identity = "$id:video:${object_.firstString("id", "asset_id", "assetId", "serial_no", "serialNo") ?: index}",
                url = normalizedUrl,
                order = object_.firstInt("order", "index", "sequence") ?: index,
                durationSeconds = object_.firstDouble("duration_seconds", "durationSeconds", "duration", "result_duration_seconds"),
                expectedDurationSeconds = object_.firstDouble("expected_duration", "expectedDuration", "expected_duration_seconds"),
                startSeconds = object_.firstDouble("start_time", "startTime", "start_seconds", "startSeconds"),
                endSeconds = object_.firstDouble("end_time", "endTime", "end_seconds", "endSeconds"),
                measuredDurationSeconds = object_.firstDouble("measured_duration", "measuredDuration", "result_duration_seconds"),
            )
        }
    }

    private fun FastWorkspaceAsset.isVideoAsset(): Boolean =
        type.lowercase() in VideoAssetTypes

    private fun FastWorkspaceAsset.isMusicAsset(): Boolean =
        type.lowercase() in MusicAssetTypes

    private fun FastWorkspaceAsset.isPostProductionAsset(): Boolean =
        type.equals("post_production", ignoreCase = true) || type.equals("dance_final_merge", ignoreCase = true)

    /**
     * Flattens depth-first in pre-order, with each object placed before its nested objects;
     * primitives contribute nothing.
     */
    private fun JsonElement.flattenObjects(): List<JsonObject> =
        when (this) {
            is JsonObject -> listOf(this) + values.flatMap { it.flattenObjects() }
            is JsonArray -> flatMap { it.flattenObjects() }
            else -> emptyList()
        }

    /**
     * Malformed or missing payload text yields null instead of throwing.
     */
    private fun parseElement(raw: String?): JsonElement? =
        raw?.let { runCatching { json.parseToJsonElement(it) }.getOrNull() }

    /**
     * Returns the first key holding a primitive with non-null content. Objects, arrays, and JSON
     * null are skipped, and numbers come back as their text.
     */
    private fun JsonObject.firstString(vararg keys: String): String? =
        keys.firstNotNullOfOrNull { key -> (this[key] as? JsonPrimitive)?.contentOrNull }

    /**
     * A key whose value is not numeric text is skipped and the next key is tried.
     */
    private fun JsonObject.firstDouble(vararg keys: String): Double? =
        keys.firstNotNullOfOrNull { key -> (this[key] as? JsonPrimitive)?.doubleOrNull }

    private fun JsonObject.firstInt(vararg keys: String): Int? =
        keys.firstNotNullOfOrNull { key -> (this[key] as? JsonPrimitive)?.intOrNull }

    /**
     * The query is removed and the rest lowercased before matching, so "a.PNG?sig=1" counts as an
     * image.
     */
    private fun String.isLikelyImageUrl(): Boolean =
        substringBefore('?').lowercase().matches(ImageUrlPattern)

    private fun String.isLikelyAudioUrl(): Boolean =
        substringBefore('?').lowercase().matches(AudioUrlPattern)

    /**
     * Returns the trimmed value, not the original one.
     */
    private fun String?.nonBlankOrNull(): String? =
        this?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Membership is checked against the lowercased type, so these entries must stay lowercase.
     */
    private val VideoAssetTypes = setOf("video_clips", "video_segments", "shots", "dance_clips")
    private val MusicAssetTypes = setOf("music", "music_analysis", "music_info", "audio")
    private val ImageUrlPattern = Regex(".*\\.(png|jpe?g|webp|gif|avif|svg)$")
    private val AudioUrlPattern = Regex(".*\\.(mp3|wav|m4a|aac|flac|ogg|oga|opus)$")
}
