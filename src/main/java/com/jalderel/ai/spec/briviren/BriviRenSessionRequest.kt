/*
 * Immutable session request holding a music id, a millisecond range, prompt and output options,
 * plus the BriviRenSessionExt details.
 */
package com.jalderel.ai.spec.briviren

/**
 * Callers who omit agentScheme get photo-karaoke, and couponNo defaults to null.
 */
data class BriviRenSessionRequest(
    val musicId: Long,
    val prompt: String,
    val aspectRatio: String,
    val rangStartMs: Long,
    val rangEndMs: Long,
    val openWatermark: Boolean,
    val enablePublic: Boolean,
    val resolution: String,
    val personaImgUrls: List<String>,
    val agentScheme: String = "photo-karaoke",
    val ext: BriviRenSessionExt,
    val couponNo: String? = null,
)
