/*
 * Reduces Create workspace user intents into a new CreateWorkspaceState plus a list of side
 * effects, as a single pure function over the previous state. Each intent is matched in reduce,
 * which copies the state, sometimes through helpers on the state or on StateUpdates, and returns
 * side effects such as navigation, pickers, messages or submit requests for the caller to run.
 * Submit intents set a submitting flag and emit a submit effect, and that flag blocks repeat
 * submits until a SetMvSubmitting or SetPhotoSubmitting intent, or a reset, clears it. Restore
 * rebuilds the music-video draft and photo settings from a saved snapshot, and unknown saved
 * values fall back to defaults.
 */
package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mvagent.AspectRatio
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.MvResolution
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.UserIntent
import updates.StateUpdates

/**
 * Holds no fields, so its output depends only on the state and intent passed in, and the same
 * input always yields the same result.
 */
object CreateWorkspaceReducer {

    /**
     * Any intent not matched below reaches the else branch and returns the state unchanged with no
     * side effects; branches that use return exit reduce directly with their guard result.
     */
    fun reduce(
        state: CreateWorkspaceState,
        intent: UserIntent,
    ): ReduceResult<CreateWorkspaceState> {
        return when (intent) {
        is CreateWorkspaceUserIntent.Open -> ReduceResult(
            state = state.copy(isOpen = true),
            sideEffects = listOf(CreateWorkspaceSideEffect.HideBottomNav),
        )
        is CreateWorkspaceUserIntent.Close, is CreateWorkspaceUserIntent.SystemBack -> ReduceResult(
            state = state.copy(isOpen = false),
            sideEffects = listOf(CreateWorkspaceSideEffect.CloseToHome),
        )
        is CreateWorkspaceUserIntent.Restore -> {
            // applySnapshot leaves isOpen as the current state has it, so it is forced true here;
            // a restore always reopens the workspace.
            val restored = applySnapshot(state, intent.snapshot).copy(isOpen = true)
            ReduceResult(state = restored, sideEffects = buildList<CreateWorkspaceSideEffect> {
                add(CreateWorkspaceSideEffect.HideBottomNav)
                // EnsureGallery is emitted only when the restored tab is the gallery, as SelectTab
                // does, so the gallery is readied whichever way the user lands on it.
                if (restored.activeTab == WorkspaceTab.GALLERY) add(CreateWorkspaceSideEffect.EnsureGallery)
            })
        }
        is CreateWorkspaceUserIntent.SelectTab -> {
            // Reselecting the active tab returns the same state with no side effects, so
            // EnsureGallery is not sent again for a tab already shown.
            if (state.activeTab == intent.tab) ReduceResult(state)
            else ReduceResult(
                state = state.copy(
                    activeTab = intent.tab,
                    galleryOpened = state.galleryOpened || intent.tab == WorkspaceTab.GALLERY,
                ),
                sideEffects = buildList {
                    if (intent.tab == WorkspaceTab.GALLERY) add(CreateWorkspaceSideEffect.EnsureGallery)
                },
            )
        }
        is CreateWorkspaceUserIntent.SelectMode -> {
            // A mode outside CreateMode.enabledModes() is ignored, and so is reselecting the
            // active mode; only a real change goes through StateUpdates.withMode.
            if (intent.mode !in CreateMode.enabledModes()) ReduceResult(state)
            else if (state.activeMode == intent.mode) ReduceResult(state)
            else ReduceResult(StateUpdates.withMode(state, intent.mode))
        }
        is CreateWorkspaceUserIntent.UpdatePrompt ->
            ReduceResult(state.copy(prompt = intent.prompt))
        is CreateWorkspaceUserIntent.AddPromptAsset -> {
            // An asset whose id is already present is dropped, so repeated adds of one asset never
            // create duplicates.
            if (state.promptAssets.any { it.id == intent.asset.id }) ReduceResult(state)
            else {
                // Placement is resolved from the assets already held, before the new one is
                // appended, and its slot, role key and ordinal overwrite whatever the incoming
                // asset carried.
                val placement = PlacementResolver.resolvePlacement(state.promptAssets)
                ReduceResult(state.copy(promptAssets = state.promptAssets + intent.asset.copy(
                    sourceSlot = placement.sourceSlot,
                    roleKey = placement.roleKey,
                    ordinal = placement.ordinal,
                )))
            }
        }
        is CreateWorkspaceUserIntent.MusicPicked ->
            ReduceResult(state.copy(music = intent.music, musicTrimRange = intent.trimRange))
        is CreateWorkspaceUserIntent.ClearMusic ->
            ReduceResult(state.copy(music = null, musicTrimRange = null))
        is CreateWorkspaceUserIntent.SetUserSession ->
            ReduceResult(state.copy(
                isLoggedIn = intent.isLoggedIn,
                isPremium = intent.isPremium,
                credits = intent.credits,
                userId = intent.userId,
            ))
        is CreateWorkspaceUserIntent.SetMvAspect ->
            ReduceResult(state.withDraft(state.activeDraft.copy(aspectRatio = intent.aspectRatio)))
        is CreateWorkspaceUserIntent.SetMvResolution -> {
            // In DANCE mode the requested resolution is ignored: asking for any value stores
            // MvResolution.P720.
            val r = if (state.activeMode == CreateMode.DANCE) MvResolution.P720 else intent.resolution
            ReduceResult(state.withDraft(state.activeDraft.copy(resolution = r)))
        }
        is CreateWorkspaceUserIntent.SetMvAuto ->
            ReduceResult(state.withDraft(state.activeDraft.copy(autoMode = intent.auto)))
        is CreateWorkspaceUserIntent.SetMvMode -> {
            // FAST cannot be chosen in DANCE mode; the intent is dropped and the draft keeps its
            // current generation mode.
            if (state.activeMode == CreateMode.DANCE && intent.mode == MvAgentMode.FAST) {
                ReduceResult(state)
            } else if (intent.mode == MvAgentMode.CUSTOM) {
                // The draft is not changed until custom models are applied.
                ReduceResult(state, sideEffects = listOf(CreateWorkspaceSideEffect.OpenCustomModelPicker))
            } else {
                // Only non-custom modes reach this branch, so the draft is edited directly; CUSTOM
                // goes through the picker and ApplyCustomModels.
                ReduceResult(state.withDraft(state.activeDraft.copy(generationMode = intent.mode)))
            }
        }
        is CreateWorkspaceUserIntent.ApplyCustomModels -> {
            // Sets CUSTOM together with both model ids in one draft copy, so the draft never holds
            // CUSTOM without the ids chosen in the picker.
            ReduceResult(
                state.withDraft(
                    state.activeDraft.copy(
                        generationMode = MvAgentMode.CUSTOM,
                        customImageModelId = intent.imageModelId,
                        customVideoModelId = intent.videoModelId,
                    ),
                ),
            )
        }
        is CreateWorkspaceUserIntent.SetMvPublic ->
            ReduceResult(state.withDraft(state.activeDraft.copy(isPublic = intent.isPublic)))
        is CreateWorkspaceUserIntent.SetMvWatermarkRemoved ->
            ReduceResult(state.withDraft(state.activeDraft.copy(removeWatermark = intent.removed)))
        is CreateWorkspaceUserIntent.SetMvSubmitting ->
            ReduceResult(state.copy(mvSubmitting = intent.submitting))
        is CreateWorkspaceUserIntent.ResetAfterSuccessfulCreate ->
            ReduceResult(state.reset())
        is CreateWorkspaceUserIntent.SubmitMv -> {
            // Submitting is only possible in MUSIC_VIDEO or DANCE mode; in any other mode the
            // intent does nothing.
            if (state.activeMode !in listOf(CreateMode.MUSIC_VIDEO, CreateMode.DANCE)) return ReduceResult(state)
            // While a submit is in flight a second SubmitMv is ignored, which stops double
            // submission from repeated taps.
            if (state.mvSubmitting) return ReduceResult(state)
            // A missing song is the one failure that gives feedback: the state stays as it was and
            // a message resource is shown.
            if (state.music == null) {
                return ReduceResult(
                    state,
                    sideEffects = listOf(CreateWorkspaceSideEffect.ShowMessageRes(R.string.mv_submit_pick_song_first)),
                )
            }
            // mvSubmitting is set before the SubmitMv effect runs, so the guard above holds until
            // SetMvSubmitting(false) or a reset clears it.
            ReduceResult(
                state.copy(mvSubmitting = true),
                sideEffects = listOf(CreateWorkspaceSideEffect.SubmitMv),
            )
        }
        is CreateWorkspaceUserIntent.OpenMusicPicker ->
            ReduceResult(state, sideEffects = listOf(CreateWorkspaceSideEffect.OpenMusicPicker))
        is CreateWorkspaceUserIntent.OpenOnbeat -> {
            // The onbeat template is opened only from ONBEAT mode; other modes get no side effect.
            if (state.activeMode != CreateMode.ONBEAT) return ReduceResult(state)
            ReduceResult(state, sideEffects = listOf(CreateWorkspaceSideEffect.OpenOnbeatTemplate))
        }
        is CreateWorkspaceUserIntent.SelectPhotoPersona ->
            ReduceResult(state.copy(briviRen = StateUpdates.withPersona(state.briviRen, intent.persona)))
        is CreateWorkspaceUserIntent.SetPhotoImage -> {
            val images = state.briviRen.images.toMutableList()
            // An index outside the current slot list is ignored rather than growing the list, so
            // the number of slots stays fixed by the persona.
            if (intent.index !in images.indices) return ReduceResult(state)
            images[intent.index] = intent.image
            ReduceResult(state.copy(briviRen = state.briviRen.copy(images = images)))
        }
        is CreateWorkspaceUserIntent.SetPhotoRemoteUrl -> {
            val images = state.briviRen.images.toMutableList()
            // getOrNull returns null both for an index out of range and for an empty slot, so a
            // remote URL is only stored on a slot that still holds an image.
            val item = images.getOrNull(intent.index) ?: return ReduceResult(state)
            images[intent.index] = item.copy(remoteUrl = intent.remoteUrl, uploading = false)
            ReduceResult(state.copy(briviRen = state.briviRen.copy(images = images)))
        }
        is CreateWorkspaceUserIntent.FailPhotoUpload -> {
            val images = state.briviRen.images.toMutableList()
            if (intent.index !in images.indices) return ReduceResult(state)
            // The failed slot is set to null rather than removed, so the other images keep their
            // indices.
            images[intent.index] = null
            ReduceResult(
                state.copy(briviRen = state.briviRen.copy(images = images)),
                sideEffects = listOf(CreateWorkspaceSideEffect.ShowMessageRes(R.string.create_workspace_image_upload_failed)),
            )
        }
        is CreateWorkspaceUserIntent.SetPromptAssetRemoteUrl ->
            ReduceResult(
                state.copy(
                    promptAssets = state.promptAssets.map { asset ->
                        if (asset.id == intent.id) asset.copy(url = intent.remoteUrl, uploading = false) else asset
                    },
                ),
            )
        is CreateWorkspaceUserIntent.FailPromptAssetUpload ->
            ReduceResult(
                state.copy(promptAssets = state.promptAssets.filterNot { it.id == intent.id }),
                sideEffects = listOf(CreateWorkspaceSideEffect.ShowMessageRes(R.string.create_workspace_image_upload_failed)),
            )
        is CreateWorkspaceUserIntent.SwapPhotoImages -> {
            val images = state.briviRen.images
            // With fewer than two slots there is nothing to swap; otherwise the new list holds
            // only two entries, old index 1 then old index 0.
            if (images.size < 2) return ReduceResult(state)
            ReduceResult(state.copy(briviRen = state.briviRen.copy(images = listOf(images.getOrNull(1), images.getOrNull(0)))))
        }
        is CreateWorkspaceUserIntent.SetPhotoResolution ->
            // Resolution is always set to 720P.
            ReduceResult(state.copy(briviRen = state.briviRen.copy(resolution = PhotoResolution.P720)))
        is CreateWorkspaceUserIntent.SetSpotlight ->
            ReduceResult(state.copy(briviRen = state.briviRen.copy(spotlightText = intent.enabled)))
        is CreateWorkspaceUserIntent.SetPhotoPublic ->
            ReduceResult(state.copy(briviRen = state.briviRen.copy(isPublic = intent.isPublic)))
        is CreateWorkspaceUserIntent.SetPhotoWatermarkRemoved ->
            ReduceResult(state.copy(briviRen = state.briviRen.copy(removeWatermark = intent.removed)))
        is CreateWorkspaceUserIntent.OpenPhotoDialog -> {
            val newPhotoState =
                if (intent.dialog == PhotoDialogType.CUSTOM_SCENE) {
                    // Opening the custom-scene dialog this way clears the edit target, so
                    // ApplyCustomScene builds a new "custom" scene instead of overwriting one
                    // being edited.
                    state.briviRen.copy(openDialog = intent.dialog, addMenu = AddMenuKind.NONE, editingSceneTitle = null, editingSceneId = null)
                } else {
                    state.briviRen.copy(openDialog = intent.dialog, addMenu = AddMenuKind.NONE)
                }
            ReduceResult(
                state.copy(briviRen = newPhotoState),
                sideEffects = listOf(CreateWorkspaceSideEffect.OpenPhotoDialog(intent.dialog)),
            )
        }
        is CreateWorkspaceUserIntent.OpenMvAddMenu -> {
            // The music-video add menu is not offered in DANCE mode.
            if (state.activeMode == CreateMode.DANCE) ReduceResult(state)
            else ReduceResult(
                state.copy(briviRen = state.briviRen.copy(addMenu = AddMenuKind.MUSIC_VIDEO)),
                sideEffects = listOf(CreateWorkspaceSideEffect.OpenAddMenu(AddMenuKind.MUSIC_VIDEO)),
            )
        }
        is CreateWorkspaceUserIntent.OpenPhotoAddMenu ->
            ReduceResult(
                state.copy(briviRen = state.briviRen.copy(addMenu = AddMenuKind.PHOTO, pendingPhotoSlot = intent.slot)),
                sideEffects = listOf(CreateWorkspaceSideEffect.OpenAddMenu(AddMenuKind.PHOTO, intent.slot)),
            )
        is CreateWorkspaceUserIntent.DismissAddMenu ->
            ReduceResult(state.copy(briviRen = state.briviRen.copy(addMenu = AddMenuKind.NONE)))
        is CreateWorkspaceUserIntent.OpenSpotlightHint ->
            ReduceResult(
                state.copy(briviRen = state.briviRen.copy(openDialog = PhotoDialogType.SPOTLIGHT_HINT, addMenu = AddMenuKind.NONE)),
                sideEffects = listOf(CreateWorkspaceSideEffect.OpenPhotoDialog(PhotoDialogType.SPOTLIGHT_HINT)),
            )
        is CreateWorkspaceUserIntent.OpenPhotoSpecHint -> {
            // Acts as a toggle: if the spec hint is already open it closes to NONE, and the side
            // effect carries that NONE so the UI closes it too.
            val toggled = if (state.briviRen.openDialog == PhotoDialogType.PHOTO_SPEC_HINT) {
                PhotoDialogType.NONE
            } else {
                PhotoDialogType.PHOTO_SPEC_HINT
            }
            ReduceResult(
                state.copy(briviRen = state.briviRen.copy(openDialog = toggled, addMenu = AddMenuKind.NONE)),
                sideEffects = listOf(CreateWorkspaceSideEffect.OpenPhotoDialog(toggled)),
            )
        }
        is CreateWorkspaceUserIntent.DismissPhotoDialog ->
            ReduceResult(state.copy(briviRen = state.briviRen.copy(openDialog = PhotoDialogType.NONE)))
        is CreateWorkspaceUserIntent.OpenEditScene ->
            ReduceResult(
                state.copy(briviRen = state.briviRen.copy(
                    customSceneDraft = intent.scene.scenePrompt,
                    openDialog = PhotoDialogType.CUSTOM_SCENE,
                    addMenu = AddMenuKind.NONE,
                    editingSceneTitle = intent.scene.sceneName,
                    editingSceneId = intent.scene.sceneId,
                )),
                sideEffects = listOf(CreateWorkspaceSideEffect.OpenPhotoDialog(PhotoDialogType.CUSTOM_SCENE)),
            )
        is CreateWorkspaceUserIntent.SelectPhotoScene ->
            ReduceResult(
                state.copy(briviRen = state.briviRen.copy(
                    scene = intent.scene,
                    customSceneDraft = if (intent.scene?.customFlag == true) intent.scene.scenePrompt else state.briviRen.customSceneDraft,
                    openDialog = PhotoDialogType.NONE,
                    selectedSceneId = intent.scene?.sceneId,
                )),
            )
        is CreateWorkspaceUserIntent.UpdateCustomSceneDraft ->
            ReduceResult(state.copy(briviRen = state.briviRen.copy(customSceneDraft = intent.text)))
        is CreateWorkspaceUserIntent.ApplyCustomScene -> {
            // The draft is trimmed, so text of only whitespace counts as empty below.
            val text = state.briviRen.customSceneDraft.trim()
            val editId = state.briviRen.editingSceneId
            // Editing a scene whose id is "custom" is treated as creating a custom scene. For
            // example, editId "s1" with no saved title gives BriviRenScene("s1", "Custom", text,
            // customFlag = false).
            val scene = if (editId != null && editId != "custom") {
                BriviRenScene(editId, state.briviRen.editingSceneTitle ?: "Custom", text, customFlag = false)
            } else {
                BriviRenScene("custom", "Custom", text, customFlag = true)
            }
            // If the trimmed text is empty the scene and selected id become null, but the dialog
            // still closes and the edit target is still cleared.
            ReduceResult(
                state.copy(briviRen = state.briviRen.copy(
                    scene = scene.takeIf { text.isNotEmpty() },
                    openDialog = PhotoDialogType.NONE,
                    selectedSceneId = scene.takeIf { text.isNotEmpty() }?.sceneId,
                    editingSceneTitle = null,
                    editingSceneId = null,
                )),
            )
        }
        is CreateWorkspaceUserIntent.RejectPhotoImage ->
            ReduceResult(state, sideEffects = listOf(CreateWorkspaceSideEffect.ShowMessage(intent.reason)))
        is CreateWorkspaceUserIntent.SetPhotoSubmitting ->
            ReduceResult(state.copy(briviRen = state.briviRen.copy(submitting = intent.submitting)))
        is CreateWorkspaceUserIntent.SubmitPhoto -> {
            // The login check comes before the in-flight check, so a logged-out user sees the
            // login prompt on every tap.
            if (!state.isLoggedIn) return ReduceResult(state, sideEffects = listOf(CreateWorkspaceSideEffect.ShowPhotoLogin))
            // A submit already in flight makes further SubmitPhoto intents do nothing until
            // SetPhotoSubmitting clears the flag.
            if (state.briviRen.submitting) return ReduceResult(state)
            ReduceResult(
                state.copy(briviRen = state.briviRen.copy(submitting = true)),
                sideEffects = listOf(CreateWorkspaceSideEffect.SubmitPhoto),
            )
        }
        else -> ReduceResult(state)
        }
    }

    /**
     * Builds a new state from a saved snapshot; music, prompt assets and session fields are not in
     * the snapshot and are kept from the current state.
     */
    private fun applySnapshot(state: CreateWorkspaceState, s: CreateWorkspaceSnapshot): CreateWorkspaceState {
        // A saved mode outside CreateMode.supportedModes falls back to MUSIC_VIDEO; this check
        // uses supportedModes, while SelectMode checks enabledModes().
        val mode = s.mode.takeIf { it in CreateMode.supportedModes } ?: CreateMode.MUSIC_VIDEO
        // The draft is built fresh, so fields not listed here, such as custom model ids and
        // watermark removal, take the defaults of MvWorkspaceDraft.
        val draft = MvWorkspaceDraft(
            aspectRatio = AspectRatio.findByValue(s.mvAspect) ?: AspectRatio.SIXTEEN_BY_NINE,
            resolution = MvResolution.findByValue(s.mvResolution) ?: MvResolution.P720,
            autoMode = s.autoMode,
            generationMode = runCatching { MvAgentMode.valueOf(s.generationMode) }.getOrDefault(MvAgentMode.FAST),
            isPublic = s.isPublic,
        )
        // Image slots are rebuilt from a default BriviRenUiState for the saved persona, so
        // images picked before the restore are dropped, and the scene is cleared too.
        val images = StateUpdates.withPersona(BriviRenUiState(), s.persona).images
        // Starts from the current photo state, so fields the snapshot does not carry, such as open
        // dialogs, add menu and submitting, are kept.
        val photo = state.briviRen.copy(
            persona = s.persona,
            images = images,
            scene = null,
            resolution = runCatching { PhotoResolution.valueOf(s.photoResolution) }.getOrDefault(PhotoResolution.P720),
            spotlightText = s.spotlight,
        )
        // galleryOpened stays true if it already was, so restoring into a non-gallery tab never
        // clears it.
        return state.copy(
            activeTab = s.tab,
            activeMode = mode,
            prompt = s.prompt,
            mv = draft,
            briviRen = photo,
            galleryOpened = s.tab == WorkspaceTab.GALLERY || state.galleryOpened,
        )
    }
}
