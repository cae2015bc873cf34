/*
 * Takes the two ways a character picture comes back to the picker sheet and writes each into the
 * sheet's view model. A fragment result carries an asset slot, name and URL, which go to
 * selectCustom. An image URI from an activity result either starts a staged upload in fast mode or
 * is stored directly in the active slot. Both paths call reset first.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.UUID

class CharacterPickerResultListener(
    val bottomSheet: CharacterPickerBottomSheet,
) : ActivityResultCallback<Uri?>, FragmentResultListener {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        // If any key is missing, or the slot name matches no CharacterPickerAction constant, the
        // call returns and nothing changes.
        val slotName = result.getString("reference_asset_slot") ?: return
        val slot = runCatching { CharacterPickerAction.valueOf(slotName) }.getOrNull() ?: return
        val assetName = result.getString("reference_asset_name") ?: return
        val imageUrl = result.getString("reference_asset_url") ?: return
        val model = bottomSheet.viewModel
        model.reset()
        model.selectCustom(slot, imageUrl, assetName)
    }

    override fun onActivityResult(result: Uri?) {
        // A null result leaves the state untouched.
        val uri = result ?: return
        val arguments = bottomSheet.arguments
        if (arguments != null && arguments.getBoolean("arg_fast_mode")) {
            val model = bottomSheet.viewModel
            model.reset()
            val state = model.state
            // The slot is read before the upload starts, so the upload targets the slot that was
            // active at pick time.
            val slot = state.value.activeSlot
            val uploadId = UUID.randomUUID().toString()
            model.uploadId = uploadId
            // Preparing is set before the job launches, so the upload card shows its indeterminate
            // bar at once.
            state.update { it.copy(uploadState = UploadPreparing) }
            model.loadJob = model.viewModelScope.launch {
                UploadStagedImageCoroutine(model, uri, uploadId, slot).run()
            }
            return
        }
        val model = bottomSheet.viewModel
        val uriString = uri.toString()
        model.reset()
        model.state.update { current ->
            val selection = CharacterSlot(null, uriString, null, true)
            // Slots are matched by ordinal: 0 is slot A, 1 is slot B. Any other slot throws.
            when (current.activeSlot.ordinal) {
                0 -> current.copy(slotA = selection, uploadState = UploadIdle)
                1 -> current.copy(slotB = selection, uploadState = UploadIdle)
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
