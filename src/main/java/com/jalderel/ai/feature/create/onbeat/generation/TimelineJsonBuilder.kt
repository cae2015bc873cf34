/*
 * Builds a JSON timeline from the final video and the music, repeating the video end to end on row
 * 0 and placing the music once on row 1. Returns null when either URL is missing or blank, when
 * the music duration is not positive, or when the video length cannot be read from its metadata.
 */
package com.jalderel.ai.feature.create.onbeat.generation

import android.media.MediaMetadataRetriever
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.math.ceil
import kotlin.math.roundToInt

internal fun OnbeatGenerationViewModel.buildTimelineJson(): String? {
    val videoUrl = finalVideoUrl ?: return null
    val audioUrl = musicUrl ?: return null
    if (musicDuration <= 0.0) return null

    // Duration of the video in seconds, 0.0 when it cannot be read
    val videoDuration = runCatching {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoUrl, HashMap<String, String>())
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: 0L
            durationMs / 1000.0
        } finally {
            // Release runs even when reading fails, and any exception becomes 0.0, which then
            // leads to a null result.
            retriever.release()
        }
    }.getOrDefault(0.0)
    if (videoDuration <= 0.0) return null
    val coverUrl = finalCoverUrl
    val musicT = musicTitle
    val audioD = musicDuration
    val ar = aspectRatio

    if (videoUrl.isBlank() || videoDuration <= 0 || audioUrl.isBlank() || audioD <= 0) return null

    // A blank or unknown ratio falls back to portrait 1080x1920, the same as 9:16.
    val (w, h) = when (ar.trim()) {
        "16:9" -> 1920 to 1080
        "1:1" -> 1080 to 1080
        "9:16" -> 1080 to 1920
        else -> 1080 to 1920
    }

    val frameRate = 30
    val videoFrames = (videoDuration * frameRate).roundToInt().coerceAtLeast(1)
    // The video is repeated back to back until it covers the music
    val actualVideoCount = (ceil(audioD / videoDuration).toInt()).coerceAtLeast(1)
    val videoOverlays = (0 until actualVideoCount).map { i ->
        buildJsonObject {
            // Video ids count up from 1000 and the audio uses 999, so no two overlays share an id.
            put("id", 1000 + i)
            put("type", "video")
            put("src", videoUrl)
            // The cover image is used as content when present; otherwise the video URL is used.
            put("content", coverUrl ?: videoUrl)
            put("from", i * videoFrames)
            put("durationInFrames", videoFrames)
            put("left", 0)
            put("top", 0)
            put("width", w)
            put("height", h)
            put("row", 0)
            put("isDragging", false)
            put("rotation", 0)
            put("videoStartTime", 0)
            put("speed", 1)
            put("mediaSrcDuration", videoDuration)
            put("assetSource", "ai")
            put("styles", buildJsonObject { })
        }
    }

    val audioFrames = (audioD * frameRate).roundToInt().coerceAtLeast(1)
    val audioOverlay = buildJsonObject {
        put("id", 999)
        put("type", "sound")
        put("src", audioUrl)
        put("content", musicT ?: "")
        put("from", 0)
        put("durationInFrames", audioFrames)
        put("left", 0)
        put("top", 0)
        put("width", 0)
        put("height", 0)
        put("row", 1)
        put("isDragging", false)
        put("rotation", 0)
        put("mediaSrcDuration", audioD)
        put("assetSource", "ai")
        put("styles", buildJsonObject { })
    }
    // The total covers whichever track is longer: in the example above, 3 × 360 = 1080 video
    // frames exceed 900 audio frames, so the timeline runs past the end of the music.
    val totalFrames = maxOf(actualVideoCount * videoFrames, audioFrames)

    return buildJsonObject {
        put("overlays", buildJsonArray {
            videoOverlays.forEach { add(it) }
            add(audioOverlay)
        })
        put("durationInFrames", totalFrames)
        put("width", w)
        put("height", h)
        put("fps", frameRate)
        put("src", "")
    }.toString()
}
