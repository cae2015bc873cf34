/*
 * Serializable request body describing a platform video; the nullable fields default to null, so
 * callers may omit them.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreatePlatformVideoReqDto(
    val videoUrl: String,
    val platform: String,
    val videoDurationMs: Long,
    val name: String,
    val platformCopyUrl: String? = null,
    val width: Int? = null,
    val height: Int? = null
)
