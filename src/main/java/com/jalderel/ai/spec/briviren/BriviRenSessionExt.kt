/*
 * Immutable value holding one run's image and audio sources, its selected window in seconds and
 * its scene settings, nested as ext inside BriviRenSessionRequest.
 */
package com.jalderel.ai.spec.briviren

/**
 * Only imageUrl and secondaryImageUrl may be null.
 */
data class BriviRenSessionExt(
    val feature: BriviRenFeature,
    val runId: String,
    val imageUrl: String?,
    val imageUrls: List<String>,
    val secondaryImageUrl: String?,
    val audioUrl: String,
    val aspectRatio: String,
    val selectionStartSeconds: Double,
    val selectionEndSeconds: Double,
    val sceneLabel: String,
    val scenePresetId: String,
    val scenePrompt: String,
    val scenePromptSource: String,
    val generationMode: BriviRenGenerationMode,
    val resolution: String,
)
