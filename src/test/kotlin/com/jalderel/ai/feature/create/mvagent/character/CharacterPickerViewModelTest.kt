/*
 * Exercises CharacterPickerViewModel's two character slots and the image staging behind them,
 * under Robolectric. The view model gets an upload service whose upload flow is empty and whose
 * cancel does nothing, so only local state changes are observed. The CharacterImageStager built on
 * the test application is shared with the staging test. Tests drive selectPreset, selectCustom and
 * clearSlot, and read stateFlow. One test writes the mutable state directly to put an upload in
 * progress.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadService
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadStage
import java.io.File
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CharacterPickerViewModelTest {
    private val stager = CharacterImageStager(RuntimeEnvironment.getApplication())
    private val viewModel = CharacterPickerViewModel(
        object : FastReferenceUploadService {
            override fun upload(request: com.jalderel.ai.spec.fast.reference.FastReferenceUploadRequest) = emptyFlow<Nothing>()
            override fun cancel(taskId: String) = Unit
        },
        stager,
    )

    /**
     * The preset's name is its upper-cased id, and the view model stores its id with a preset_
     * prefix. So id fox appears as presetId preset_fox and name FOX.
     */
    private fun preset(id: String) = Preset(id, id.uppercase(), 0, "https://cdn.example/$id.png", false)

    @Test
    fun aPickedPresetFillsTheActiveSlotAndMovesOnOnlyToAnEmptySlot() {
        viewModel.selectPreset(preset("fox"))
        var state = viewModel.stateFlow.value
        assertEquals("preset_fox", state.slotA.presetId)
        assertEquals("FOX", state.slotA.name)
        assertEquals(CharacterPickerAction.B, state.activeSlot)

        viewModel.selectPreset(preset("frog"))
        state = viewModel.stateFlow.value
        assertEquals("preset_frog", state.slotB.presetId)
        // A is filled, so B stays the slot the next pick edits.
        assertEquals(CharacterPickerAction.B, state.activeSlot)

        viewModel.selectCustom(CharacterPickerAction.A, "content://picked/1", "Me")
        state = viewModel.stateFlow.value
        assertEquals(CharacterSlot(null, "content://picked/1", "Me", true), state.slotA)
    }

    @Test
    fun clearingTheActiveSlotResetsTheUploadButClearingTheOtherDoesNot() {
        viewModel.selectPreset(preset("fox"))
        val uploading = Uploading(FastReferenceUploadStage.UPLOADING, 40)
        // Forces an in-progress upload at 40 so the test can tell whether clearing a slot resets
        // it.
        viewModel.state.update { it.copy(uploadState = uploading) }

        // After the first pick, B is the active slot. Clearing A empties it but keeps the upload.
        // Clearing B, the active one, returns uploadState to UploadIdle.
        viewModel.clearSlot(CharacterPickerAction.A)
        assertEquals(CharacterSlot.EMPTY, viewModel.stateFlow.value.slotA)
        assertEquals(uploading, viewModel.stateFlow.value.uploadState)

        viewModel.clearSlot(CharacterPickerAction.B)
        assertEquals(UploadIdle, viewModel.stateFlow.value.uploadState)
    }

    @Test
    fun anImageOfUnknownFormatIsRejectedAsInvalid() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // Plain text written into filesDir has no image format, so stageImage must throw
        // FastReferenceImageException with INVALID_IMAGE rather than stage it.
        val file = File(context.filesDir, "notes.txt").apply { writeText("not an image") }
        try {
            stager.stageImage(Uri.fromFile(file), "task-1")
            fail("an unknown format must not be staged")
        } catch (e: FastReferenceImageException) {
            assertEquals(FastReferenceFailureReason.INVALID_IMAGE, e.failure)
        }
        // Even after a failed stage, deleteTaskFile must leave no task-1 entry under cacheDir's
        // fast-reference-uploads directory.
        stager.deleteTaskFile("task-1")
        assertTrue(!File(context.cacheDir, "fast-reference-uploads/task-1").exists())
    }
}
