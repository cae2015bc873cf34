/*
 * Lists the one-shot effects the workspace can ask its UI layer to carry out. It is a sealed
 * hierarchy, so a `when` over these effects can be checked for exhaustiveness. Effects with no
 * payload are data objects; the others carry a photo dialog type, a slot, a menu kind or a
 * message.
 */
package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.mvi.SideEffect

sealed class CreateWorkspaceSideEffect : SideEffect {
    data object EnsureGallery : CreateWorkspaceSideEffect()
    data object HideBottomNav : CreateWorkspaceSideEffect()
    data object OpenMusicPicker : CreateWorkspaceSideEffect()
    data object OpenOnbeatTemplate : CreateWorkspaceSideEffect()
    data object OpenCustomModelPicker : CreateWorkspaceSideEffect()
    data object OpenOfficialPicks : CreateWorkspaceSideEffect()
    data object PickUploadFiles : CreateWorkspaceSideEffect()
    data class OpenPhotoDialog(val dialog: PhotoDialogType) : CreateWorkspaceSideEffect()
    data object ShowPhotoLogin : CreateWorkspaceSideEffect()
    data object SubmitMv : CreateWorkspaceSideEffect()
    data object SubmitPhoto : CreateWorkspaceSideEffect()
    data class PickPhotoImage(val slot: Int) : CreateWorkspaceSideEffect()
    /**
     * The slot defaults to 0 when the menu kind needs no slot position.
     */
    data class OpenAddMenu(val kind: AddMenuKind, val slot: Int = 0) : CreateWorkspaceSideEffect()
    data class ShowMessage(val message: String) : CreateWorkspaceSideEffect()
    /**
     * Carries an Int instead of the ready text that ShowMessage holds.
     */
    data class ShowMessageRes(val messageRes: Int) : CreateWorkspaceSideEffect()
    data object CloseToHome : CreateWorkspaceSideEffect()
}
