package com.jalderel.ai.spec.briviren

/**
 * Inputs needed to start a task.
 */
data class BriviRenTaskRequest(
    val flowUuid: String,
    val runId: String,
    val generationMode: BriviRenGenerationMode,
    val feature: BriviRenFeature,
    val userId: Long?,
    val musicId: Long,
    val imageUrl: String?,
    val imageUrls: List<String>,
    val secondaryImageUrl: String?,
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
