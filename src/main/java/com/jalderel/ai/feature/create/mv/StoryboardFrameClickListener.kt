/*
 * Dispatches every button of the storyboard frame dialog by switching on the integer action fixed
 * at construction. The dialog owns the selection state: the listener reads and writes its
 * currentIndex and frames, then calls showFrame after moving. Edits go to the shared view model as
 * a storyboard modifyStepResource request, and the dialog then closes.
 */
package com.jalderel.ai.feature.create.mv

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.util.AppUtils
import com.jalderel.ai.R
import com.jalderel.ai.spec.agent.ModifyStepResourceParams
import com.jalderel.ai.spec.agent.ResourceItem

/** Click handler for the storyboard frame dialog; [action] selects which button was pressed. */
class StoryboardFrameClickListener(
    val dialog: StoryboardFrameDialogFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Actions 0 to 7 each map to one branch, and any other value falls to the
        // negative-feedback branch.
        when (action) {
            0 -> dialog.dismiss()
            1 -> {
                val target = dialog.currentIndex - 1
                val frames = dialog.frames
                if (frames.isNotEmpty()) {
                    // The empty check must come first because coerceIn(0, -1) would throw. With 3
                    // frames, pressing Previous at index 0 gives a target of -1, which is clamped
                    // back to 0.
                    dialog.currentIndex = target.coerceIn(0, frames.size - 1)
                    dialog.showFrame(dialog.currentIndex)
                }
            }

            2 -> {
                val target = dialog.currentIndex + 1
                val frames = dialog.frames
                if (frames.isNotEmpty()) {
                    // With 3 frames, pressing Next at index 2 gives a target of 3, which is
                    // clamped back to 2.
                    dialog.currentIndex = target.coerceIn(0, frames.size - 1)
                    dialog.showFrame(dialog.currentIndex)
                }
            }

            3 -> {
                // A download starts only when a frame exists at currentIndex and has a thumbnail
                // URL. Otherwise the click does nothing.
                dialog.frames.getOrNull(dialog.currentIndex)?.takeIf { it.thumbnailUrl != null }
                    ?.let { frame ->
                        // Fall back to the 1-based position when the frame has no valid index
                        val index = frame.index?.takeIf { it > 0 } ?: (dialog.currentIndex + 1)
                        // File name example: frame id "a1" at currentIndex 2 with no index gives
                        // "jalderel_storyboard_a1_3.jpg".
                        AppUtils.enqueueImageDownload(
                            dialog.requireContext(),
                            frame.thumbnailUrl ?: return@let,
                            "jalderel_storyboard_${frame.id}_$index.jpg",
                        )
                    }
            }

            // Modify-all shows only a short toast and sends nothing.
            4 -> Toast.makeText(
                dialog.requireContext(),
                dialog.getString(R.string.mv_modify_all_edits_coming_soon),
                Toast.LENGTH_SHORT
            ).show()

            5 -> {
                dialog.frames.getOrNull(dialog.currentIndex)?.let { frame ->
                    val modification = dialog.binding.etStoryboardDialogPrompt.text?.toString().orEmpty()
                    // This is the same rule as in the download branch: a null or non-positive
                    // frame index becomes the 1-based position, so a null index at currentIndex 0
                    // sends 1.
                    val index = frame.index?.takeIf { it > 0 } ?: (dialog.currentIndex + 1)
                    dialog.viewModel.modifyStepResource(
                        ModifyStepResourceParams(
                            step = "storyboard",
                            items = listOf(
                                ResourceItem(
                                    index = index,
                                    prompt = modification
                                )
                            )
                        )
                    )
                    // The dialog closes only after a frame exists at currentIndex. Otherwise the
                    // whole click is ignored.
                    dialog.dismiss()
                }
            }

            // Makes the prompt focusable, puts the caret after the existing text and asks the
            // input method to show the keyboard.
            6 -> dialog.binding.etStoryboardDialogPrompt.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
                setSelection(text?.length ?: 0)
                dialog.requireContext().getSystemService(InputMethodManager::class.java)
                    .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            }

            7 -> dialog.submitFeedback(positive = true)
            else -> dialog.submitFeedback(positive = false)
        }
    }
}
