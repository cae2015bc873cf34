/*
 * Dispatches every button of the video clip dialog by switching on the integer action fixed at
 * construction. Navigation clamps the dialog's currentIndex into range and calls showClip. Edits
 * are sent to the shared view model as a video_clips modifyStepResource request before the dialog
 * closes. Action 7 and any unlisted action both toggle playback.
 */
package com.jalderel.ai.feature.create.mv

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.util.AppUtils
import com.jalderel.ai.R
import com.jalderel.ai.spec.agent.ModifyStepResourceParams
import com.jalderel.ai.spec.agent.ResourceItem

/** Click handler for the video clip dialog; [action] selects which button was pressed. */
class VideoClipClickListener(
    val dialog: VideoClipDialogFragment,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> dialog.dismiss()
            1 -> {
                val target = dialog.currentIndex - 1
                val clips = dialog.clips
                if (clips.isNotEmpty()) {
                    // The empty check must precede the clamp because coerceIn(0, -1) throws.
                    // Pressing Previous at index 0 stays at 0.
                    dialog.currentIndex = target.coerceIn(0, clips.size - 1)
                    dialog.showClip(dialog.currentIndex)
                }
            }

            2 -> {
                val target = dialog.currentIndex + 1
                val clips = dialog.clips
                if (clips.isNotEmpty()) {
                    // With 4 clips, pressing Next at index 3 gives a target of 4, which is clamped
                    // back to 3.
                    dialog.currentIndex = target.coerceIn(0, clips.size - 1)
                    dialog.showClip(dialog.currentIndex)
                }
            }

            3 -> {
                // Clips without a video URL download nothing; the file name uses only the clip id,
                // e.g. "jalderel_clip_a1.mp4".
                dialog.clips.getOrNull(dialog.currentIndex)?.takeIf { it.videoUrl != null }
                    ?.let { clip ->
                        AppUtils.enqueueVideoDownload(
                            dialog.requireContext(),
                            clip.videoUrl ?: return@let,
                            "jalderel_clip_${clip.id}.mp4",
                        )
                    }
            }

            // Modify-all shows only a short toast and sends no request.
            4 -> Toast.makeText(
                dialog.requireContext(),
                dialog.getString(R.string.mv_modify_all_edits_coming_soon),
                Toast.LENGTH_SHORT
            ).show()

            5 -> {
                dialog.clips.getOrNull(dialog.currentIndex)?.let {
                    // If the prompt text is null, an empty string is sent instead.
                    val modification = dialog.binding.etClipDialogPrompt.text?.toString().orEmpty()
                    // The resource index comes only from the 1-based position, so currentIndex 2
                    // sends index 3. The dialog closes only when a clip exists at that position.
                    dialog.viewModel.modifyStepResource(
                        ModifyStepResourceParams(
                            "video_clips",
                            listOf(
                                ResourceItem(
                                    index = dialog.currentIndex + 1,
                                    prompt = modification
                                )
                            )
                        )
                    )
                    dialog.dismiss()
                }
            }

            // Focuses the prompt field, moves the caret to the end of its text and asks the input
            // method to show the soft keyboard.
            6 -> dialog.binding.etClipDialogPrompt.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
                setSelection(text?.length ?: 0)
                dialog.requireContext().getSystemService(InputMethodManager::class.java)
                    .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            }

            7 -> dialog.togglePlayback()
            else -> dialog.togglePlayback()
        }
    }
}
