package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.feature.create.mvagent.character.CharacterCatalog
import com.jalderel.ai.feature.create.mvagent.character.CharacterSlot
import com.jalderel.ai.spec.fast.prompt.FastResourceKind
import com.jalderel.ai.spec.fast.prompt.FastResourceRoleKey
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot
import com.jalderel.ai.spec.fast.prompt.PromptNode

/** Prompt resource helpers of the MV agent store. */
object MvAgentResourceHelper {
/**
 * Clears the state tied to a slot. CHARACTER_1 and REFERENCE_1 clear character slot A, and
 * CHARACTER_2 and REFERENCE_2 clear slot B, whatever resourceId is. Other non-music slots leave
 * the state unchanged.
 */
fun withResourceSlot(
    state: MvAgentState,
    binding: FastResourceSourceSlot,
    resourceId: String,
): MvAgentState {
    return when (binding) {
        FastResourceSourceSlot.CHARACTER_1,
        FastResourceSourceSlot.REFERENCE_1,
        -> state.copy(characterSlotA = CharacterSlot.EMPTY)

        FastResourceSourceSlot.CHARACTER_2,
        FastResourceSourceSlot.REFERENCE_2,
        -> state.copy(characterSlotB = CharacterSlot.EMPTY)

        // Music is cleared only when resourceId equals "music:" plus the selected uniqueKey, e.g.
        // key "abc" matches "music:abc". The handoff is also reset to a fresh default.
        FastResourceSourceSlot.MUSIC ->
            if (state.selectedMusic?.let { "music:${it.uniqueKey}" } == resourceId) {
                state.copy(
                    selectedMusic = null,
                    fastMusicHandoff = FastMusicHandoffState(),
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
    ordinal: Int,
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
        promptToken = label,
        sourceSlot = slot,
        label = label,
        roleKey = role,
        ordinal = ordinal,
        url = remote,
        coverUrl = remote,
        imgUrl = remote,
        resourceName = character.name ?: character.presetId?.let { CharacterCatalog.findCharacter(it)?.name }
            ?: character.uploadedUri,
        musicId = null,
        artist = null,
        mediaType = null,
    )
}
}
