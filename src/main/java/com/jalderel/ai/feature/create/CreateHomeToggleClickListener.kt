package com.jalderel.ai.feature.create

import android.view.View
import androidx.compose.ui.focus.a_2
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceLambdaDispatcher
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent
import com.jalderel.ai.feature.create.workspace.LabelMenuPopup

/**
 * Code 0 flips MV watermark removal; any other code opens the public/private menu for the active
 * draft.
 */
class CreateHomeToggleClickListener(
  val fragment: CreateHomeFragment,
  val actionCode: Int,
) : View.OnClickListener {
  override fun onClick(view: View) {
    if (actionCode == 0) {
      fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetMvWatermarkRemoved(!(a_2.h(fragment) as CreateWorkspaceState).activeDraft.removeWatermark))
    } else {
      val draft = (a_2.h(fragment) as CreateWorkspaceState).activeDraft
      // Both visibility values are offered with the draft's current one preselected.
      LabelMenuPopup.showLabelPopup(fragment.binding.chipsA.chipPublic, listOf(true, false), draft.isPublic, CreateHomeChipCallback(fragment, 14), CreateHomeChipCallback(fragment, 15), FastWorkspaceLambdaDispatcher(29))
    }
  }
}
