/*
 * Handles the two controls on the music-video composer: code 0 toggles watermark removal, and any
 * other code opens the public/private popup on chipPublic.
 */
package com.jalderel.ai.feature.create

import android.view.View
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent
import com.jalderel.ai.feature.create.workspace.LabelMenuPopup

class CreateHomeToggleClickListener(
  val fragment: CreateHomeFragment,
  val actionCode: Int,
) : View.OnClickListener {
  override fun onClick(view: View) {
    if (actionCode == 0) {
      // The sent flag is the negation of the active draft's removeWatermark, read at click time.
      fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetMvWatermarkRemoved(!(fragment.workspaceStore.state.value).activeDraft.removeWatermark))
    } else {
      val draft = (fragment.workspaceStore.state.value).activeDraft
      LabelMenuPopup.showLabelPopup(fragment.binding.mvComposer.chipPublic, listOf(true, false), draft.isPublic, { CreateHomeItemHandler(fragment, 14)(it) as CharSequence }, { CreateHomeItemHandler(fragment, 15)(it) }, { false })
    }
  }
}
