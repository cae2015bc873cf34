package com.jalderel.ai.feature.create.mvagent.character

/**
 * One character slot.
 *
 * A slot may hold a built-in [presetId], an uploaded image [uploadedUri], both, or neither
 * (empty). [isCustomUpload] marks a slot filled by a custom upload.
 */
data class CharacterSlot(
    val presetId: String?,
    val uploadedUri: String?,
    val name: String?,
    val isCustomUpload: Boolean,
) {
    /**
     * A slot is empty only when it has neither a preset nor an upload; its name and isCustomUpload
     * are not checked.
     */
    val isEmpty: Boolean get() = presetId == null && uploadedUri == null

    companion object {
        val EMPTY = CharacterSlot(presetId = null, uploadedUri = null, name = null, isCustomUpload = false)
    }
}
