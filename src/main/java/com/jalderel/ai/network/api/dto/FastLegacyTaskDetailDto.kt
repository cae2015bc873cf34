/*
 * Holds one task's detail as decoded by kotlinx.serialization; every field has a default, so
 * partial JSON still decodes, and loosely shaped parts stay raw JsonElement trees.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A missing taskStatus decodes to Int.MIN_VALUE rather than zero, so an absent status stays
 * distinguishable from a zero one.
 */
@Serializable
data class FastLegacyTaskDetailDto(
    val recordId: Long? = null,
    val lrcConfigVersion: Int? = null,
    val outputVideoUrl: String? = null,
    val styleConfigVersion: Int? = null,
    val taskStatus: Int = Int.MIN_VALUE,
    val errCode: JsonElement? = null,
    val lrcConfigJson: String? = null,
    val styleConfigJson: JsonElement? = null,
    val videoInfo: JsonElement? = null,
    val videoUrl: String? = null,
    val aspectRatio: String? = null,
    val musicUrl: String? = null,
    val sliceVideoInfos: List<FastLegacySliceVideoDto>? = null,
)
