/*
 * Immutable snapshot of both character slots, which slot is active, and the upload status.
 */
package com.jalderel.ai.feature.create.mvagent.character

data class CharacterPickerState(
    val slotA: CharacterSlot,
    val slotB: CharacterSlot,
    val activeSlot: CharacterPickerAction,
    val uploadState: CharacterSelection,
)
