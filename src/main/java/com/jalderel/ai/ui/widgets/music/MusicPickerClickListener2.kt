/*
 * One class handles clicks for many music picker controls, and the action code fixed at
 * construction picks what a click does. Most codes send a MusicPickerUserIntent to the fragment's
 * store. The others place the time range popup, open the my-audio picker, launch the file chooser
 * or submit the pasted link, reading the fragment's binding and fast-mode flag as they go.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.View
import androidx.compose.ui.unit.IntOffset
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRules

internal class MusicPickerClickListener2(private val fragment: MusicPickerFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View): Unit {
        when (action) {
            0 -> {
                MusicPickerFragment.pickerTags
                val anchor = IntArray(2)
                fragment.binding.popupAnchor.getLocationInWindow(anchor)
                // The popup is 160dp wide, right-aligned with the anchor and placed below it, 6dp
                // lower in fast mode: at density 2, an anchor at (500, 300) sized 100 by 40 gives
                // x 500+100-320 = 280 and y 300+40+12 = 352.
                val desiredWidth = (160 * fragment.resources.displayMetrics.density).toInt()
                val verticalGap = if (fragment.isFastMode()) (6 * fragment.resources.displayMetrics.density).toInt() else 0
                val offsetX = anchor[0] + fragment.binding.popupAnchor.width - desiredWidth
                val offsetY = anchor[1] + fragment.binding.popupAnchor.height + verticalGap
                fragment.timeRangeOffset.value = IntOffset(offsetX, offsetY)
                fragment.renderState(fragment.getStore().state.value)
                fragment.isProcessing.value = true
            }
            1 -> {
                MusicPickerFragment.pickerTags
                if (fragment.isFastMode()) {
                    fragment.showMyAudioPicker()
                }
            }
            2 -> {
                MusicPickerFragment.pickerTags
                fragment.getStore().send(MusicPickerUserIntent.Skip)
            }
            3 -> {
                MusicPickerFragment.pickerTags
                fragment.getStore().send(MusicPickerUserIntent.Skip)
            }
            4 -> {
                MusicPickerFragment.pickerTags
                fragment.getStore().send(MusicPickerUserIntent.SwitchListSection(ListSection.TRENDING))
            }
            5 -> {
                MusicPickerFragment.pickerTags
                fragment.getStore().send(MusicPickerUserIntent.SwitchListSection(ListSection.USED))
            }
            6 -> {
                MusicPickerFragment.pickerTags
                // Stops the trending retry and pending jobs and forgets the pasted URL before
                // telling the store of the cancel.
                fragment.trendingRetryJob?.cancel()
                fragment.trendingRetryJob = null
                fragment.cancelPendingJobs()
                fragment.lastPastedUrl = null
                fragment.getStore().send(MusicPickerUserIntent.CancelSelectedTapped)
            }
            7 -> {
                MusicPickerFragment.pickerTags
                fragment.getStore().send(MusicPickerUserIntent.ConfirmSelection)
            }
            8 -> {
                MusicPickerFragment.pickerTags
                // Fast mode limits the chooser to the upload rules' content types; otherwise any
                // audio type is accepted.
                val mime = if (fragment.isFastMode()) FastMusicUploadRules.SUPPORTED_CONTENT_TYPES.toList().toTypedArray() else arrayOf("audio/*")
                fragment.fileLauncher.launch(mime)
            }
            else -> {
                // A null input text becomes an empty string before it is submitted.
                val text = fragment.binding.linkInput.text?.toString().orEmpty()
                MusicPickerFragment.submitPastedLink(fragment, text, true)
            }
        }
    }
}
