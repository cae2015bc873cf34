/*
 * Handles clicks on the buttons of GenerateMaterialsFragment, and buttonPosition, fixed at
 * construction, picks the action. Each branch first checks that the uiState data it needs is a
 * SuccessState; if it is not, it shows a wait-for-data toast and returns. Otherwise it calls the
 * view model to submit an edit or to show a preview.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.view.View
import android.widget.Toast
import app.quadavik.ui.SuccessState
import com.jalderel.ai.R
import com.jalderel.ai.spec.agent.ModifyStepResourceParams
import com.jalderel.ai.spec.agent.ResourceItem
import com.jalderel.ai.spec.ai.MusicSegment

class StageClickListener(
    val fragment: GenerateMaterialsFragment,
    val buttonPosition: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (buttonPosition) {
            0 -> {
                // The state is read once, so the checks and the lookup below all see the same
                // snapshot.
                val state = fragment.viewModel.uiState.value
                val segments = state.segments as? SuccessState<*>
                val selectedId = state.selectedSegmentId
                if (segments == null || selectedId == null || state.material !is SuccessState<*>) {
                    Toast.makeText(fragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show()
                    return
                }
                @Suppress("UNCHECKED_CAST")
                val idx1 = (segments.data as List<MusicSegment>).indexOfFirst { it.id == selectedId }.takeIf { it >= 0 }?.plus(1)
                    ?: return
                val text = fragment.binding!!.etEditor.text.toString()
                // Exactly one item is sent, carrying the editor's current text for that segment.
                val selectedItems = listOf(ResourceItem(idx1, text, true))
                fragment.viewModel.modifyStepResource(
                    params = ModifyStepResourceParams("video_segments", selectedItems),
                )
            }
            1 -> {
                if (fragment.viewModel.uiState.value.material !is SuccessState<*>) {
                    Toast.makeText(fragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show()
                    return
                }
                // The preview is shown before the "continue" message is sent.
                fragment.viewModel.showPreview(2)
                fragment.viewModel.sendMessage("continue")
            }
            2 -> {
                fragment.viewModel.showPreview(0)
            }
            3 -> {
                if (fragment.viewModel.uiState.value.segments !is SuccessState<*>) {
                    Toast.makeText(fragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show()
                    return
                }
                fragment.viewModel.showPreview(1)
            }
            else -> {
                if (fragment.viewModel.uiState.value.material !is SuccessState<*>) {
                    Toast.makeText(fragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show()
                    return
                }
                fragment.viewModel.showPreview(2)
            }
        }
    }
}
