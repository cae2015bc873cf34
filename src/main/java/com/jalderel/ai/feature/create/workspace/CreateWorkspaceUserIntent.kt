/*
 * Lists every action the create-workspace screen can send, as one closed set of UserIntent values.
 * The actions cover the session and navigation, prompt text and prompt assets, music-video
 * settings and submission, and photo slots, scenes, personas and submission. Each value carries
 * only the data its action needs and holds no behaviour of its own.
 */
package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.feature.create.mvagent.AspectRatio
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.MvResolution
import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.ui.widgets.music.MusicTrack
import com.jalderel.ai.ui.widgets.music.TimeRange

/**
 * Because the class is sealed, a when over it with no else branch stops compiling after a new
 * subclass is added, until that subclass is handled.
 */
sealed class CreateWorkspaceUserIntent : UserIntent {
    /**
     * Actions with no payload are data objects, so each has a single instance, compares equal to
     * itself and prints as its name.
     */
    data object Open : CreateWorkspaceUserIntent()
    data object Close : CreateWorkspaceUserIntent()
    data class Restore(val snapshot: CreateWorkspaceSnapshot) : CreateWorkspaceUserIntent()
    /**
     * Only userId may be null, so even a logged-out session has to supply a credits count and a
     * premium flag.
     */
    data class SetUserSession(
        val isLoggedIn: Boolean,
        val isPremium: Boolean,
        val credits: Int,
        val userId: String?
    ) : CreateWorkspaceUserIntent()

    data class SelectTab(val tab: WorkspaceTab) : CreateWorkspaceUserIntent()
    data class SelectMode(val mode: CreateMode) : CreateWorkspaceUserIntent()
    data object SystemBack : CreateWorkspaceUserIntent()
    data object DismissAddMenu : CreateWorkspaceUserIntent()

    data class UpdatePrompt(val prompt: String) : CreateWorkspaceUserIntent()
    data class AddPromptAsset(val asset: CreateWorkspacePromptAsset) : CreateWorkspaceUserIntent()
    /**
     * The outcome of an asset upload names the asset only by a String id, not by the asset itself.
     */
    data class FailPromptAssetUpload(val id: String) : CreateWorkspaceUserIntent()
    data class SetPromptAssetRemoteUrl(val id: String, val remoteUrl: String) : CreateWorkspaceUserIntent()

    data class SetSpotlight(val enabled: Boolean) : CreateWorkspaceUserIntent()
    data object OpenMvAddMenu : CreateWorkspaceUserIntent()
    data object OpenMusicPicker : CreateWorkspaceUserIntent()
    /**
     * trimRange may be null, so a track can be picked without any trim.
     */
    data class MusicPicked(val music: MusicTrack, val trimRange: TimeRange?) : CreateWorkspaceUserIntent()
    data object ClearMusic : CreateWorkspaceUserIntent()
    data class SetMvMode(val mode: MvAgentMode) : CreateWorkspaceUserIntent()
    data class SetMvAuto(val auto: Boolean) : CreateWorkspaceUserIntent()
    data class SetMvResolution(val resolution: MvResolution) : CreateWorkspaceUserIntent()
    data class SetMvAspect(val aspectRatio: AspectRatio) : CreateWorkspaceUserIntent()
    data class SetMvPublic(val isPublic: Boolean) : CreateWorkspaceUserIntent()
    data class SetMvWatermarkRemoved(val removed: Boolean) : CreateWorkspaceUserIntent()
    data class SetMvSubmitting(val submitting: Boolean) : CreateWorkspaceUserIntent()
    data object SubmitMv : CreateWorkspaceUserIntent()

    /**
     * The slot is a bare Int, and nothing here checks its range.
     */
    data class OpenPhotoAddMenu(val slot: Int) : CreateWorkspaceUserIntent()
    data class OpenPhotoDialog(val dialog: PhotoDialogType) : CreateWorkspaceUserIntent()
    data object DismissPhotoDialog : CreateWorkspaceUserIntent()
    /**
     * Unlike OpenEditScene, this intent accepts a null scene.
     */
    data class SelectPhotoScene(val scene: BriviRenScene?) : CreateWorkspaceUserIntent()
    data class UpdateCustomSceneDraft(val text: String) : CreateWorkspaceUserIntent()
    data object ApplyCustomScene : CreateWorkspaceUserIntent()
    data class OpenEditScene(val scene: BriviRenScene) : CreateWorkspaceUserIntent()
    data class SelectPhotoPersona(val persona: PhotoPersona) : CreateWorkspaceUserIntent()
    /**
     * Both model ids travel in one intent, so they arrive together as a pair.
     */
    data class ApplyCustomModels(val imageModelId: Int, val videoModelId: Int) : CreateWorkspaceUserIntent()
    data object SwapPhotoImages : CreateWorkspaceUserIntent()
    data class SetPhotoResolution(val resolution: PhotoResolution) : CreateWorkspaceUserIntent()
    data class SetPhotoPublic(val isPublic: Boolean) : CreateWorkspaceUserIntent()
    data class SetPhotoWatermarkRemoved(val removed: Boolean) : CreateWorkspaceUserIntent()
    data class SetPhotoSubmitting(val submitting: Boolean) : CreateWorkspaceUserIntent()
    /**
     * The photo is named by a bare Int index, and the image may be null; FailPhotoUpload and
     * SetPhotoRemoteUrl also name the photo only by that index.
     */
    data class SetPhotoImage(val index: Int, val image: BriviRenImage?) : CreateWorkspaceUserIntent()
    data class FailPhotoUpload(val index: Int) : CreateWorkspaceUserIntent()
    data class SetPhotoRemoteUrl(val index: Int, val remoteUrl: String) : CreateWorkspaceUserIntent()
    /**
     * The rejection reason is free-form text.
     */
    data class RejectPhotoImage(val reason: String) : CreateWorkspaceUserIntent()
    data object OpenPhotoSpecHint : CreateWorkspaceUserIntent()
    data object OpenOnbeat : CreateWorkspaceUserIntent()
    data object OpenSpotlightHint : CreateWorkspaceUserIntent()
    data object SubmitPhoto : CreateWorkspaceUserIntent()
    data object ResetAfterSuccessfulCreate : CreateWorkspaceUserIntent()
}
