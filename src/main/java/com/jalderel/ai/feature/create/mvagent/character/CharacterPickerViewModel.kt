package com.jalderel.ai.feature.create.mvagent.character

import androidx.lifecycle.ViewModel
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadService
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds both slots, the active slot and the upload state. Slots are always replaced whole, and
 * clearing sets CharacterSlot.EMPTY.
 */
class CharacterPickerViewModel(
    internal val uploadService: FastReferenceUploadService,
    internal val imageStager: CharacterImageStager,
) : ViewModel() {

    internal val state = MutableStateFlow(
        CharacterPickerState(
            slotA = CharacterSlot.EMPTY,
            slotB = CharacterSlot.EMPTY,
            activeSlot = CharacterPickerAction.A,
            uploadState = UploadIdle
        )
    )
    val stateFlow: StateFlow<CharacterPickerState> = state.asStateFlow()

    internal var loadJob: Job? = null
    internal var uploadId: String? = null
    private var initialized = false

    /**
     * Called once when the sheet opens. Pre-populates slots from incoming arguments.
     * Safe to call on rotation — only runs on first creation.
     */
    fun initFrom(entryA: CharacterSlot, entryB: CharacterSlot) {
        // The guard lives in the view model, so it survives configuration changes that recreate
        // the fragment view.
        if (initialized) return
        initialized = true
        state.update { it.copy(slotA = entryA, slotB = entryB) }
    }

    /** Selects which slot preset/character browsing will edit. */
    fun selectSlot(slot: CharacterPickerAction) {
        state.update { it.copy(activeSlot = slot) }
    }

    /**
     * Applies a preset character to [CharacterPickerState.activeSlot] and moves
     * the active slot to the other slot if that one is empty.
     */
    fun selectPreset(preset: AssetSource) {
        // Custom sources get a null presetId, so CharacterSlotView binds them by URI rather than
        // by catalog key.
        val isCustom = preset is AssetSource.Custom
        state.update { current ->
            val entry = CharacterSlot(
                presetId    = if (isCustom) null else preset.key,
                uploadedUri = (preset as? AssetSource.Custom)?.uriString,
                name = (preset as? Preset)?.label,
                isCustomUpload = isCustom
            )
            // Example: with A active and B empty, the entry goes to A and B becomes active. If B
            // is already filled, A stays active. The upload state returns to Idle either way.
            when (current.activeSlot) {
                CharacterPickerAction.A -> current.copy(
                    slotA = entry,
                    activeSlot = if (current.slotB.isEmpty) CharacterPickerAction.B else current.activeSlot,
                    uploadState = UploadIdle
                )
                CharacterPickerAction.B -> current.copy(
                    slotB = entry,
                    activeSlot = if (current.slotA.isEmpty) CharacterPickerAction.A else current.activeSlot,
                    uploadState = UploadIdle
                )
            }
        }
    }

    /** Applies a freshly-uploaded custom URI to [slot]. */
    fun selectCustom(slot: CharacterPickerAction, uploadedUri: String, displayName: String?) {
        state.update { current ->
            val entry = CharacterSlot(
                presetId    = null,
                uploadedUri = uploadedUri,
                name = displayName,
                isCustomUpload = true
            )
            // This uses the same slot-advance rule as selectPreset, but applies it to the given
            // slot rather than the active one.
            when (slot) {
                CharacterPickerAction.A -> current.copy(
                    slotA = entry,
                    activeSlot = if (current.slotB.isEmpty) CharacterPickerAction.B else current.activeSlot,
                    uploadState = UploadIdle
                )
                CharacterPickerAction.B -> current.copy(
                    slotB = entry,
                    activeSlot = if (current.slotA.isEmpty) CharacterPickerAction.A else current.activeSlot,
                    uploadState = UploadIdle
                )
            }
        }
    }

    /**
     * Clears [slot].
     * If it is the active slot, also cancels any in-flight upload, removes the
     * staged image file and resets upload state.
     */
    fun clearSlot(slot: CharacterPickerAction) {
        // The active slot is read before clearing. Clearing the inactive slot leaves any upload
        // running.
        val wasActive = slot == state.value.activeSlot
        if (wasActive) reset()   // cancels upload + deletes file
        state.update { current ->
            when (slot) {
                CharacterPickerAction.A -> current.copy(slotA = CharacterSlot.EMPTY)
                CharacterPickerAction.B -> current.copy(slotB = CharacterSlot.EMPTY)
            }
        }
    }

    /**
     * Full teardown: cancels in-flight upload, deletes task files, resets upload state.
     * Called on sheet dismiss, when the active slot is cleared and when the ViewModel is cleared.
     */
    fun reset() {
        // The id is copied and nulled first, so a second call (dismiss, then onCleared) finds
        // nothing to cancel or delete.
        val currentTaskId = uploadId
        uploadId = null
        loadJob?.cancel()
        loadJob = null
        // Cancel and file delete happen only when an upload id is set.
        if (currentTaskId != null) {
            uploadService.cancel(currentTaskId)
            imageStager.deleteTaskFile(currentTaskId)
        }
        state.update { it.copy(uploadState = UploadIdle) }
    }

    override fun onCleared() {
        reset()
        super.onCleared()
    }
}
