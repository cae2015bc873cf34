package com.jalderel.ai.adapter.ai.real

import com.jalderel.ai.network.api.dto.CreateAgentReqDto
import com.jalderel.ai.spec.ai.CreateRequest

/** Maps a sub type label to the music fitting mode: 2 for story, 1 for singing, 0 otherwise. */
private fun fitMusicTypeOf(subType: String): Int =
    when (subType.trim().lowercase()) {
        "storytelling", "story" -> 2
        "singing" -> 1
        "abstract" -> 0
        else -> 0
    }

/**
 * Maps each request kind to one agent DTO with a fixed agentType: 0 MV, 1 video to music, 2 cover,
 * 3 Onbeat. Ids are parsed with toLongOrNull, so a non-numeric music or template id is sent as
 * null rather than throwing. Cover and video-to-music always send watermark false. A blank Onbeat
 * prompt becomes "Onbeat template <id>", with duration fixed at 5000 ms.
 */
fun CreateRequest.toAgentReq(): CreateAgentReqDto =
    when (this) {
        is CreateRequest.MvAgent -> CreateAgentReqDto(
            prompt = prompt,
            musicId = musicUrl.toLongOrNull(),
            rangStartMs = rangStartMs,
            rangEndMs = rangEndMs,
            aspectRatio = aspectRatio,
            watermark = !removeWatermark,
            isPublic = isPublic,
            resolution = resolution,
            imageUrls = characterImages,
            useCharacterImages = characterImages.isNotEmpty(),
            auto = auto,
            agentType = 0,
            fitMusicType = fitMusicTypeOf(subType),
            // "fast" mode runs on v1, every other mode on v2
            modelVersion = if (mode.lowercase() == "fast") "v1" else "v2",
            apiVersion = "v2",
        )

        is CreateRequest.MusicCover -> CreateAgentReqDto(
            prompt = prompt,
            musicId = musicUrl.toLongOrNull(),
            aspectRatio = aspectRatio,
            watermark = false,
            isPublic = isPublic,
            resolution = resolution,
            agentType = 2,
            apiVersion = "v2",
        )

        is CreateRequest.Video2Music -> CreateAgentReqDto(
            prompt = "Video to Music: $style",
            musicId = musicUrl?.toLongOrNull(),
            watermark = false,
            isPublic = isPublic,
            sourceType = 1,
            videoUrl = videoUrl,
            withAudio = false,
            agentType = 1,
            apiVersion = "v2",
        )

        is CreateRequest.Onbeat -> CreateAgentReqDto(
            prompt = if (prompt.isBlank()) "Onbeat template $templateId" else prompt,
            musicId = musicId,
            aspectRatio = aspectRatio,
            watermark = !removeWatermark,
            isPublic = isPublic,
            resolution = resolution,
            imageUrls = imageUrls,
            auto = false,
            agentType = 3,
            durationMs = 5000,
            templateId = templateId.toLongOrNull(),
            apiVersion = "v2",
        )
    }
