/*
 * Defines a closed set of four immutable creation-request variants, so a when over CreateRequest
 * can cover every kind without an else branch.
 */
package com.jalderel.ai.spec.ai

sealed class CreateRequest {
    /**
     * Range bounds default to null, while the auto flag, watermark removal and character images
     * have defaults; all other fields must be given.
     */
    data class MvAgent(
        val musicUrl: String,
        val prompt: String,
        val subType: String,
        val aspectRatio: String,
        val resolution: String,
        val isPublic: Boolean,
        val mode: String,
        val rangStartMs: Long? = null,
        val rangEndMs: Long? = null,
        val auto: Boolean = false,
        val removeWatermark: Boolean = false,
        val characterImages: List<String> = emptyList(),
    ) : CreateRequest()

    /**
     * Only the music URL is optional here.
     */
    data class Video2Music(
        val videoUrl: String,
        val musicUrl: String? = null,
        val style: String,
        val aspectRatio: String,
        val resolution: String,
        val isPublic: Boolean,
    ) : CreateRequest()

    /**
     * Reference image and visual direction are nullable and may be left out.
     */
    data class MusicCover(
        val musicUrl: String,
        val prompt: String,
        val referenceImageUrl: String? = null,
        val visualDirection: String? = null,
        val aspectRatio: String,
        val resolution: String,
        val isPublic: Boolean,
    ) : CreateRequest()

    /**
     * Every field except templateId has a default, so a bare template request yields 9:16 at
     * 1080p, public, with watermark removal on.
     */
    data class Onbeat(
        val templateId: String,
        val musicId: Long? = null,
        val musicUrl: String = "",
        val imageUrls: List<String> = emptyList(),
        val prompt: String = "",
        val aspectRatio: String = "9:16",
        val resolution: String = "1080p",
        val isPublic: Boolean = true,
        val removeWatermark: Boolean = true,
        val mode: String = "auto",
    ) : CreateRequest()
}
