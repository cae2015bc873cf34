package com.jalderel.ai.feature.create.workspace

/**
 * Photo Karaoke panel state.
 */
data class BriviRenUiState(
    val persona: PhotoPersona,
    /** Photo slots; a slot is null until an image is chosen. */
    val images: List<BriviRenImage?>,
    val scene: BriviRenScene?,
    /** Draft for the custom scene name. */
    val customSceneDraft: String,
    val resolution: PhotoResolution,
    val spotlightText: Boolean,
    val isPublic: Boolean,
    val removeWatermark: Boolean,
    val openDialog: PhotoDialogType,
    /** Which add menu, if any, is open. */
    val addMenu: AddMenuKind,
    /** Slot index a chosen image is written into. */
    val pendingPhotoSlot: Int,
    val selectedSceneId: String?,
    val editingSceneTitle: String?,
    val editingSceneId: String?,
    val selectedAssetId: String? = null,
    val assets: List<String>,
    val submitting: Boolean,
) {
    /**
     * Default state: solo persona with one empty photo slot, 720p, public, no watermark removal,
     * and nothing selected or open. selectedAssetId takes its declared default of null.
     */
    constructor() : this(
        persona = PhotoPersona.SOLO,
        images = listOf(null),
        scene = null,
        customSceneDraft = "",
        resolution = PhotoResolution.P720,
        spotlightText = false,
        isPublic = true,
        removeWatermark = false,
        openDialog = PhotoDialogType.NONE,
        addMenu = AddMenuKind.NONE,
        pendingPhotoSlot = 0,
        selectedSceneId = null,
        editingSceneTitle = null,
        editingSceneId = null,
        assets = emptyList(),
        submitting = false,
    )
}
