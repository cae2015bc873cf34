/*
 * Groups the parameters of one task-creation request into a single immutable data class that
 * kotlinx.serialization can encode and decode, with only the user, image and secondary image
 * fields optional.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * The plugin generates the serializer. Properties with defaults may be absent on decoding, and
 * whether they are written on encoding depends on the format's encodeDefaults setting.
 */
@Serializable
data class BriviRenCreateTaskReqDto(
    val flowUuid: String,
    val runId: String,
    val generationMode: String,
    val feature: String,
    val userId: Long? = null,
    val musicId: Long,
    val imageUrl: String? = null,
    val imageUrls: List<String> = emptyList(),
    val secondaryImageUrl: String? = null,
    val audioUrl: String,
    val audioStartSeconds: Double,
    val durationSeconds: Double,
    val scenePresetId: String,
    val scenePrompt: String,
    val scenePromptSource: String,
    val aspectRatio: String,
    val resolution: String,
    val removeWatermark: Boolean,
    val enablePublic: Boolean,
    val idempotencyKey: String,
)
