/*
 * Immutable snapshot of one performance request: feature, images, scene, music clip bounds in
 * milliseconds, prompts and output options, which BriviRenDraftPolicy validates and turns into
 * prompt text.
 */
package com.jalderel.ai.spec.briviren

data class BriviRenDraft(
    val feature: BriviRenFeature,
    val images: List<BriviRenImageInput>,
    val scene: BriviRenSceneSelection,
    val musicId: Long,
    val musicName: String,
    val musicArtist: String,
    val audioUrl: String,
    val selectionStartMs: Long,
    val selectionEndMs: Long,
    val userPrompt: String,
    val generationMode: BriviRenGenerationMode,
    val aspectRatio: String,
    val enablePublic: Boolean,
    val removeWatermark: Boolean,
    val couponNo: String? = null,
    val userId: Long? = null,
)
