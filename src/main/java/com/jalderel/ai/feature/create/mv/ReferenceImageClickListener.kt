/*
 * Handles every button in the reference image dialog. Each button gets its own listener, and the
 * action code picks the behaviour. The listener reads and writes the fragment's currentIndex,
 * rebinds the shown item, reads the prompt from the fragment's binding and sends edits to its view
 * model.
 */
package com.jalderel.ai.feature.create.mv

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.spec.agent.ModifyStepResourceParams
import com.jalderel.ai.spec.agent.ResourceItem
import app.util.AppUtils

class ReferenceImageClickListener(
    private val fragment: ReferenceImageDialogFragment,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) { with(fragment) {
        when (action) {
            0 -> { // Close
                dismiss()
            }
            1 -> { // Prev
                val items = getReferenceItems()
                // The isNotEmpty guard is needed because coerceIn(0, -1) on an empty list would
                // throw IllegalArgumentException.
                if (items.isNotEmpty()) {
                    // The index is clamped at the first item. With 3 items at index 0, the new
                    // index is -1, which becomes 0, so Prev stays put.
                    val newIndex = (currentIndex - 1).coerceIn(0, items.size - 1)
                    currentIndex = newIndex
                    bindReferenceItem(currentIndex)
                }
            }
            2 -> { // Next
                val items = getReferenceItems()
                if (items.isNotEmpty()) {
                    // The index is clamped at the last item. With 3 items at index 2, the new
                    // index is 3, which becomes 2.
                    val newIndex = (currentIndex + 1).coerceIn(0, items.size - 1)
                    currentIndex = newIndex
                    bindReferenceItem(currentIndex)
                }
            }
            3 -> { // Download
                // getOrNull makes an out-of-range index a no-op, and the download is also skipped
                // when the item has no imageUrl.
                fragment.getReferenceItems().getOrNull(fragment.currentIndex)?.let { item ->
                    item.imageUrl?.let { url ->
                        AppUtils.enqueueImageDownload(requireContext(), url, "exampleapp_ref_${item.elementId}.jpg")
                    }
                }
            }
            4 -> { // Modify All
                Toast.makeText(requireContext(), getString(R.string.mv_modify_all_edits_coming_soon), Toast.LENGTH_SHORT).show()
            }
            5 -> { // Regenerate
                val item = fragment.getReferenceItems().getOrNull(fragment.currentIndex)
                if (item != null) {
                    val newPrompt = binding.etRefDialogPrompt.text?.toString() ?: ""
                    // A serialNo of 0 or less falls back to the 1-based position, so index 2 sends
                    // serial 3.
                    val serial = item.serialNo.takeIf { it > 0 } ?: (fragment.currentIndex + 1)
                    mvAgentGenerationViewModel.modifyStepResource(
                        ModifyStepResourceParams(
                            "reference_images",
                            listOf(
                                ResourceItem(serial, newPrompt)
                            ),
                        )
                    )
                    dismiss()
                }
            }
            else -> { // Edit prompt text
                // The prompt field is only made focusable on tap. The caret is placed at the end
                // of the existing text before the keyboard is requested.
                binding.etRefDialogPrompt.apply {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    requestFocus()
                    setSelection(text?.length ?: 0)
                }
                val imm = requireContext().getSystemService(InputMethodManager::class.java)
                imm.showSoftInput(binding.etRefDialogPrompt, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }}
}
