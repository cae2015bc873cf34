/*
 * Turns a click into an action on the create screen, chosen by the actionCode fixed at
 * construction. Most codes send one CreateWorkspaceUserIntent to the fragment's workspaceStore,
 * two open the music picker, and the rest open a label popup anchored to a composer chip. Popup
 * and toggle branches read workspaceStore.state.value at click time, so they reflect whatever
 * state the store holds at that moment. Popup selections come back through CreateHomeItemHandler,
 * and each chip uses its own handler code.
 */
package com.jalderel.ai.feature.create

import android.view.View
import chipmenu.ChipOptionLabel
import com.jalderel.ai.feature.create.mvagent.AspectRatio
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.MvResolution
import com.jalderel.ai.feature.create.workspace.CreateMode
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent
import com.jalderel.ai.feature.create.workspace.LabelMenuPopup
import com.jalderel.ai.feature.create.workspace.PhotoDialogType
import com.jalderel.ai.feature.create.workspace.PhotoPersona
import com.jalderel.ai.feature.create.workspace.PhotoResolution
import com.jalderel.ai.feature.create.workspace.WorkspaceTab

class CreateHomeClickListener(
  val fragment: CreateHomeFragment,
  val actionCode: Int,
) : View.OnClickListener {
  override fun onClick(view: View) {
    // Codes 0 to 27 have their own branches. Any other value, negative ones included, falls to the
    // last branch, which sends SetMvAuto with the negation of the active draft's autoMode.
    when (actionCode) {
      0 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.Close)
      1 -> {
        val state = fragment.workspaceStore.state.value
        val draft = state.activeDraft
        // In DANCE mode FAST is dropped from the model list. The last lambda is true only for
        // CUSTOM when state.isPremium is false.
        val modelOptions = if (state.activeMode == CreateMode.DANCE) MvAgentMode.values().filterNot { it == MvAgentMode.FAST } else MvAgentMode.values().toList()
        LabelMenuPopup.showLabelPopup(fragment.binding.mvComposer.chipModel, modelOptions, draft.generationMode, ChipOptionLabel(11), { CreateHomeItemHandler(fragment, 10)(it) }, { it == MvAgentMode.CUSTOM && !state.isPremium })
      }
      2 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SubmitMv)
      3 -> fragment.showMusicPicker(true)
      // Only P720 is offered and preselected, and the last lambda is false for every option.
      4 -> LabelMenuPopup.showLabelPopup(fragment.binding.photoComposer.chipPhotoResolution, listOf(PhotoResolution.P720), PhotoResolution.P720, ChipOptionLabel(12), { CreateHomeItemHandler(fragment, 11)(it) }, { false })
      5 -> {
        val isPublic = (fragment.workspaceStore.state.value).briviRen.isPublic
        // Options are true, then false. Handler code 12 supplies each option's text, and code 13
        // receives the choice.
        LabelMenuPopup.showLabelPopup(fragment.binding.photoComposer.chipPhotoPublic, listOf(true, false), isPublic, { CreateHomeItemHandler(fragment, 12)(it) as CharSequence }, { CreateHomeItemHandler(fragment, 13)(it) }, { false })
      }
      // The new flag is the opposite of briviRen.removeWatermark as read at this click.
      6 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetPhotoWatermarkRemoved(!(fragment.workspaceStore.state.value).briviRen.removeWatermark))
      7 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SelectTab(WorkspaceTab.CHAT))
      8 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SelectPhotoPersona(PhotoPersona.SOLO))
      9 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SelectPhotoPersona(PhotoPersona.DUET))
      10 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SelectPhotoPersona(PhotoPersona.PET))
      11 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoSpecHint)
      // Codes 12 and 14 both open the add menu for slot 0, and codes 13 and 15 both open it for
      // slot 1.
      12 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoAddMenu(0))
      13 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoAddMenu(1))
      14 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoAddMenu(0))
      15 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoAddMenu(1))
      // Passing null for slot 0 or 1 clears that slot's image.
      16 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetPhotoImage(0, null))
      17 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetPhotoImage(1, null))
      18 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SelectTab(WorkspaceTab.GALLERY))
      19 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SwapPhotoImages)
      20 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.OpenSpotlightHint)
      21 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoDialog(PhotoDialogType.SCENE))
      22 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SubmitPhoto)
      23 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.OpenMvAddMenu)
      24 -> fragment.showMusicPicker(false)
      25 -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.OpenOnbeat)
      26 -> {
        val draft = (fragment.workspaceStore.state.value).activeDraft
        LabelMenuPopup.showLabelPopup(fragment.binding.mvComposer.chipAspect, AspectRatio.values().toList(), draft.aspectRatio, ChipOptionLabel(10), { CreateHomeItemHandler(fragment, 9)(it) }, { false })
      }
      27 -> {
        val state = fragment.workspaceStore.state.value
        val draft = state.activeDraft
        // In DANCE mode only P720 is offered, while draft.resolution is still passed as the
        // current value.
        val resolutionOptions = if (state.activeMode == CreateMode.DANCE) listOf(MvResolution.P720) else MvResolution.values().toList()
        LabelMenuPopup.showLabelPopup(fragment.binding.mvComposer.chipResolution, resolutionOptions, draft.resolution, ChipOptionLabel(9), { CreateHomeItemHandler(fragment, 8)(it) }, { false })
      }
      else -> fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetMvAuto(!(fragment.workspaceStore.state.value).activeDraft.autoMode))
    }
  }
}
