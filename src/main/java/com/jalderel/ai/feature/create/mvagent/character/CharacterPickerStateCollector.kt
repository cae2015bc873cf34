/*
 * Renders each picker state onto the sheet's views: the highlight and contents of both chips, the
 * enabled look of the continue button, and the adapter's item list. The list always begins with
 * the upload tile, then the assets source, then one preset per catalog character. Every emission
 * rebuilds the whole list and submits it again.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.widget.TextView
import kotlinx.coroutines.flow.FlowCollector

class CharacterPickerStateCollector(
    private val chipA: CharacterSlotView,
    private val chipB: CharacterSlotView,
    private val btnContinue: TextView,
    private val sheet: CharacterPickerBottomSheet,
) : FlowCollector<CharacterPickerState> {
    override suspend fun emit(value: CharacterPickerState) {
        val activeSlot = value.activeSlot
        val uploadState = value.uploadState
        val slotA = value.slotA
        val slotB = value.slotB
        chipA.setSelectedState(activeSlot == CharacterPickerAction.A)
        chipB.setSelectedState(activeSlot == CharacterPickerAction.B)
        chipA.bind(slot = slotA)
        chipB.bind(slot = slotB)
        // Continue is disabled while an upload is preparing or running, and also when both slots
        // are empty; otherwise it is enabled.
        btnContinue.isEnabled =
            uploadState !is UploadPreparing &&
                uploadState !is Uploading &&
                (!slotA.isEmpty || !slotB.isEmpty)
        btnContinue.alpha = if (btnContinue.isEnabled) 1f else .5f
        // Only the active slot's preset is highlighted in the grid; the other slot's choice is not
        // marked.
        val selectedPresetId = when (activeSlot) {
            CharacterPickerAction.A -> slotA.presetId
            CharacterPickerAction.B -> slotB.presetId
        }
        sheet.characterAdapter.submitList(
            buildList {
                add(
                    UploadItem(
                        uploadState = uploadState,
                    ),
                )
                add(MyAssetsSource.INSTANCE)
                // Slot preset ids carry a "preset_" prefix that is stripped before comparing, so a
                // slot holding "preset_x" marks the catalog entry whose id is "x".
                CharacterCatalog.characters.forEach { character ->
                    add(
                        Preset(
                            bgRes = character.placeholderRes,
                            id = character.id,
                            label = character.name,
                            imageUrl = character.remoteImageUrl,
                            isSelected = character.id == selectedPresetId?.removePrefix("preset_"),
                        ),
                    )
                }
            },
        )
    }
}
