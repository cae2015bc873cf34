/*
 * Holds one shot's flattened fields: identity and ordering, timing, prompts, media links, grid
 * shape, status flags, revision and error details, and a raw JSON metadata object. As a data class
 * it gets value equality, copy and toString over every property.
 */
package com.jalderel.ai.feature.create.fast.workspace

import kotlinx.serialization.json.JsonObject

/**
 * Timing, prompt, grid and revision fields are nullable, so an absent value stays distinct from
 * zero or empty. The id, index, order, status, assetId, mediaType, flags and metadata must always
 * be supplied.
 */
data class FastWorkspaceNormalizedShot(
    val id: String,
    val index: Int,
    val order: Double,
    val phaseId: String?,
    val sceneId: String?,
    val sourceSceneId: String?,
    val startSeconds: Double?,
    val endSeconds: Double?,
    val durationSeconds: Double?,
    val prompt: String?,
    val negativePrompt: String?,
    val imageUrls: List<String>,
    val videoUrl: String?,
    val thumbnailUrl: String?,
    val thumbnailSource: ThumbnailSourceType,
    val mediaType: String,
    val gridRows: Int?,
    val gridColumns: Int?,
    val cellCount: Int?,
    val lipsync: Boolean,
    val playable: Boolean,
    val retryable: Boolean,
    val itemRevisionId: String?,
    val usableRevisionId: String?,
    val videoArtifactId: String?,
    val errorKind: String?,
    val errorMessage: String?,
    val status: String,
    val assetId: String,
    val flowIndex: String?,
    val version: Int?,
    val createdAt: String?,
    val metadata: JsonObject,
)
