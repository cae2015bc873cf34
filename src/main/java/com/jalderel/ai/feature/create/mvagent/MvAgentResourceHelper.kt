package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.feature.create.mvagent.character.CharacterCatalog
import com.jalderel.ai.feature.create.mvagent.character.CharacterSlot
import com.jalderel.ai.spec.fast.prompt.FastResourceKind
import com.jalderel.ai.spec.fast.prompt.FastResourceRoleKey
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot
import com.jalderel.ai.spec.fast.prompt.PromptNode

/**
 * Clears the state tied to a slot. SLOT_1 and SLOT_3 clear selectedCharacter, and SLOT_2 and
 * SLOT_4 clear loadedCharacter, whatever resourceId is. Other non-music slots leave the state
 * unchanged.
 */
fun withResourceSlot(
    state: MvAgentState,
    binding: FastResourceSourceSlot,
    resourceId: String,
): MvAgentState {
    return when (binding) {
        FastResourceSourceSlot.SLOT_1,
        FastResourceSourceSlot.SLOT_3,
        -> state.copy(selectedCharacter = CharacterSlot.EMPTY)

        FastResourceSourceSlot.SLOT_2,
        FastResourceSourceSlot.SLOT_4,
        -> state.copy(loadedCharacter = CharacterSlot.EMPTY)

        // Music is cleared only when resourceId equals "music:" plus the selected uniqueKey, e.g.
        // key "abc" matches "music:abc". The handoff is also reset to a fresh default.
        FastResourceSourceSlot.MUSIC ->
            if (state.selectedMusic?.let { "music:${it.uniqueKey}" } == resourceId) {
                state.copy(
                    selectedMusic = null,
                    selectedMusicSource = null,
                    fastMusicHandoff = FastMusicHandoffState(),
                    musicResourceId = null,
                    musicPromptInserted = false,
                )
            } else {
                state
            }

        else -> state
    }
}

/**
 * Builds a persona resource for the character. Uses the uploaded URI when it is an
 * HTTP(S) URL, otherwise the catalog's remote image; returns null when neither exists.
 */
fun buildResource(
    character: CharacterSlot,
    suffix: String,
    slot: FastResourceSourceSlot,
    role: FastResourceRoleKey,
    durationSeconds: Int,
): PromptNode.Resource? {
    val remote = character.uploadedUri?.takeIf { it.startsWith("https://", ignoreCase = true) || it.startsWith("http://", ignoreCase = true) }
        ?: character.presetId?.let { CharacterCatalog.findCharacter(it)?.remoteImageUrl }
        ?: return null
    // Suffix "A" gives the label "【A】".
    val label = "【$suffix】"
    // The id includes the slot's wire value, so one image in two slots gets two distinct ids.
    return PromptNode.Resource(
        id = "image:${slot.wireValue}:$remote",
        kind = FastResourceKind.PERSONA,
        resourceSuffix = suffix,
        sourceSlot = slot,
        label = label,
        roleKey = role,
        durationSeconds = durationSeconds,
        fullUrl = remote,
        thumbUrl = remote,
        visionUrl = remote,
        displayName = character.name ?: character.presetId?.let { CharacterCatalog.findCharacter(it)?.displayName }
            ?: character.uploadedUri,
    )
}
