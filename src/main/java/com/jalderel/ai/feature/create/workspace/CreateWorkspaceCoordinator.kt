package com.jalderel.ai.feature.create.workspace

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.view.isVisible
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.BriviRenSubmitCoroutine
import com.jalderel.ai.feature.create.CreateHomeFragment
import com.jalderel.ai.feature.create.CreateHomeItemHandler
import com.jalderel.ai.feature.create.CreateHomeSideEffect
import com.jalderel.ai.feature.create.CreateHomeState
import com.jalderel.ai.feature.create.musiccover.MusicCoverParamsActivity
import com.jalderel.ai.feature.create.mvagent.MvAgentActivity
import com.jalderel.ai.feature.create.v2m.V2mParamsActivity
import com.jalderel.ai.feature.create.mvagent.MvAgentCommand
import com.jalderel.ai.feature.create.mvagent.MvAgentCreateCoordinator
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.MvAgentResultIntent
import com.jalderel.ai.feature.create.mvagent.MvAgentStore
import com.jalderel.ai.feature.create.mvagent.MvAgentUserIntent
import com.jalderel.ai.feature.create.mvagent.MvResolution
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.auth.LoginPendingAction
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.spec.fast.capability.FastCapabilityAction
import com.jalderel.ai.spec.fast.capability.FastCapabilityGate
import com.jalderel.ai.spec.fast.capability.FastCapabilityService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.spec.fast.create.FastCreateProduct
import com.jalderel.ai.spec.route.toApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws the create tab from the workspace state and carries out the workspace's one-off effects.
 * A music-video submit is handed to the MV agent store as its settings plus Submit; the store's
 * SubmitCreation command is run here through the MV create coordinator, behind the Fast gate.
 */
internal class CreateWorkspaceCoordinator(
    val fragment: CreateHomeFragment,
    val store: MvAgentStore,
    private val repository: MvAgentCreateCoordinator,
    private val capabilityService: FastCapabilityService,
    private val authorizationService: FastCreateAuthorizationService,
    private val tracker: AppAnalyticsService,
    val scope: CoroutineScope,
    private val openMusicPicker: () -> Unit,
    private val closeMusicPicker: () -> Unit,
) {
    init {
        scope.launch {
            store.commands.collect { command ->
                if (command is MvAgentCommand.SubmitCreation) submitCreation(command)
            }
        }
    }

    fun render(state: CreateWorkspaceState) {
        val binding = fragment.binding
        val isChat = state.activeTab == WorkspaceTab.CHAT
        val mode = state.activeMode
        binding.chatPanel.isVisible = isChat
        binding.taskGallery.isVisible = !isChat
        binding.composerContainer.isVisible = isChat && mode != CreateMode.ONBEAT
        binding.btnOnbeatGenerate.isVisible = isChat && mode == CreateMode.ONBEAT
        binding.tabChat.setBackgroundResource(
            if (isChat) R.drawable.bg_create_workspace_switcher_tab_selected else R.drawable.bg_create_workspace_switcher_tab,
        )
        binding.tabGallery.setBackgroundResource(
            if (isChat) R.drawable.bg_create_workspace_switcher_tab else R.drawable.bg_create_workspace_switcher_tab_selected,
        )
        binding.tvWorkspaceTitle.setText(
            when (mode) {
                CreateMode.MUSIC_VIDEO, CreateMode.DANCE -> R.string.create_workspace_title_mv
                CreateMode.PHOTO_KARAOKE -> R.string.create_workspace_title_photo
                CreateMode.ONBEAT -> R.string.create_workspace_title_onbeat
            },
        )
        binding.tvWorkspaceSubtitle.isVisible = mode == CreateMode.ONBEAT
        val adapter = binding.rvModes.adapter as? WorkspaceAdapter
        if (adapter != null && adapter.selectedMode != mode) {
            adapter.selectedMode = mode
            adapter.notifyDataSetChanged()
        }
        renderComposer(state)
    }

    /** Redraws the composer chips from the latest workspace state. */
    fun renderComposer() {
        renderComposer(fragment.workspaceStore.state.value)
    }

    private fun renderComposer(state: CreateWorkspaceState) {
        val binding = fragment.binding
        val context = binding.root.context
        val mode = state.activeMode
        val mv = binding.mvComposer
        val photo = binding.photoComposer
        mv.root.isVisible = mode == CreateMode.MUSIC_VIDEO || mode == CreateMode.DANCE
        photo.root.isVisible = mode == CreateMode.PHOTO_KARAOKE
        val musicLabel = state.music?.title?.takeIf { it.isNotBlank() } ?: context.getString(R.string.create_workspace_add_music)
        val draft = state.activeDraft
        mv.chipMusic.text = musicLabel
        mv.chipAspect.text = draft.aspectRatio.label().replace(":", " : ")
        mv.chipResolution.text = draft.resolution.label()
        mv.chipModel.text = draft.generationMode.label()
        mv.chipAuto.isSelected = draft.autoMode
        mv.chipPublic.setText(if (draft.isPublic) R.string.create_workspace_public else R.string.create_workspace_private)
        mv.switchWatermark.isChecked = draft.removeWatermark
        mv.mvSendWrap.isEnabled = !state.mvSubmitting
        mv.mvSendProgress.isVisible = state.mvSubmitting

        val briviRen = state.briviRen
        photo.chipPhotoMusic.text = musicLabel
        photo.chipPhotoResolution.text = briviRen.resolution.label()
        photo.chipPhotoPublic.setText(if (briviRen.isPublic) R.string.create_workspace_public else R.string.create_workspace_private)
        photo.switchPhotoWatermark.isChecked = briviRen.removeWatermark
        photo.switchSpotlight.isChecked = briviRen.spotlightText
        photo.personaSolo.root.isSelected = briviRen.persona == PhotoPersona.SOLO
        photo.personaDuet.root.isSelected = briviRen.persona == PhotoPersona.DUET
        photo.personaPet.root.isSelected = briviRen.persona == PhotoPersona.PET
        // A second slot exists only for the duet persona.
        val images = briviRen.images
        val slot1Shown = images.size > 1
        (photo.ivPhotoSlot1.parent as? android.view.View)?.isVisible = slot1Shown
        photo.btnSwapPhotos.isVisible = slot1Shown
        photo.ivPhotoSlot0.setImageURI(images.getOrNull(0)?.let { android.net.Uri.parse(it.uri) })
        photo.ivPhotoSlot1.setImageURI(images.getOrNull(1)?.let { android.net.Uri.parse(it.uri) })
        photo.btnAddImage.isVisible = images.getOrNull(0) == null
        photo.btnAddImage1.isVisible = images.getOrNull(1) == null
        photo.btnDeleteSlot0.isVisible = images.getOrNull(0) != null
        photo.btnDeleteSlot1.isVisible = images.getOrNull(1) != null
        photo.btnScene.text = briviRen.scene?.sceneName ?: context.getString(R.string.create_workspace_scene)
        photo.photoSendWrap.isEnabled = !briviRen.submitting
        photo.photoSendProgress.isVisible = briviRen.submitting
    }

    /** Keeps the workspace's login and credits in step with the create home store. */
    fun renderHome(state: CreateHomeState) {
        val workspace = fragment.workspaceStore.state.value
        val credits = state.credits ?: workspace.credits
        if (workspace.isLoggedIn != state.isLoggedIn || workspace.credits != credits) {
            fragment.workspaceStore.send(
                CreateWorkspaceUserIntent.SetUserSession(state.isLoggedIn, workspace.isPremium, credits, workspace.userId),
            )
        }
    }

    /** The Seedance agreement dialog reports back here; an agreed result resumes the MV submit. */
    fun handlePendingSeedanceAuthorizationResult(bundle: Bundle) {
        if (bundle.getBoolean("confirmed")) {
            store.send(MvAgentUserIntent.ConfirmSeedanceAuthorization)
        } else {
            store.send(MvAgentUserIntent.DismissSeedanceAuthorization)
            fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetMvSubmitting(false))
        }
    }

    fun handleEffect(effect: SideEffect) {
        val context = fragment.context ?: return
        when (effect) {
            is CreateWorkspaceSideEffect.CloseToHome -> {
                // Nothing happens when the activity is not a WorkspaceHost.
                val host = fragment.activity as? WorkspaceHost
                if (host != null) {
                    host.setWorkspaceExpanded(false)
                    host.selectBottomNav(1)
                    host.showTab(1)
                }
            }
            is CreateWorkspaceSideEffect.HideBottomNav -> fragment.refreshMainActivityChrome()
            is CreateWorkspaceSideEffect.OpenMusicPicker -> openMusicPicker()
            is CreateWorkspaceSideEffect.OpenOnbeatTemplate -> fragment.openOnbeatTemplates()
            is CreateWorkspaceSideEffect.SubmitMv -> submitMv(fragment.workspaceStore.state.value)
            is CreateWorkspaceSideEffect.PickPhotoImage -> {
                // The chosen slot is stored before the picker launches; upload-files picks store -1.
                fragment.modeIndex = effect.slot
                fragment.pickImageLauncher.launch("image/*")
            }
            is CreateWorkspaceSideEffect.PickUploadFiles -> {
                fragment.modeIndex = -1
                fragment.pickImageLauncher.launch("image/*")
            }
            is CreateWorkspaceSideEffect.OpenAddMenu -> {
                // The photo menu fills the pending slot; the MV menu adds prompt images or opens
                // the asset and official-pick pickers.
                closeMusicPicker()
                val binding = fragment.binding
                if (effect.kind == AddMenuKind.PHOTO) {
                    val anchor = if (effect.slot == 1) binding.photoComposer.ivPhotoSlot1 else binding.photoComposer.ivPhotoSlot0
                    val items = listOf(
                        LabeledItem("upload_photo", context.getString(R.string.create_workspace_upload_photo), R.drawable.create_mode_photo_karaoke),
                        LabeledItem("my_assets", context.getString(R.string.create_workspace_my_assets), R.drawable.create_mode_music_video),
                    )
                    LabelMenuPopup.showLabelPopup(anchor, items, null, { it.label }, { CreateHomeItemHandler(fragment, 1)(it) }, { false })
                } else {
                    @Suppress("UNCHECKED_CAST")
                    val items = LabelMenuPopup.defaultItems() as List<LabeledItem>
                    LabelMenuPopup.showLabelPopup(binding.mvComposer.btnMvPlus, items, null, { it.label }, { CreateHomeItemHandler(fragment, 0)(it) }, { false })
                }
            }
            is CreateWorkspaceSideEffect.ShowMessage -> Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
            is CreateWorkspaceSideEffect.ShowMessageRes -> Toast.makeText(context, effect.messageRes, Toast.LENGTH_SHORT).show()
            is CreateWorkspaceSideEffect.ShowPhotoLogin -> {
                // The pending photo karaoke submit is recorded before login opens.
                LoginPendingActionStore.set(LoginPendingAction.CompleteBriviRenSubmit)
                context.startActivity(Intent("com.jalderel.ai.ACTION_LOGIN").toApp(context))
            }
            // The reducer has already set submitting; the submit clears it on either outcome.
            is CreateWorkspaceSideEffect.SubmitPhoto -> scope.launch { BriviRenSubmitCoroutine(fragment, context).submit() }
            is CreateHomeSideEffect.NavigateToCreate -> when (effect.createType) {
                "VIDEO_TO_MUSIC" -> fragment.startActivity(Intent(context, V2mParamsActivity::class.java))
                "ONBEAT" -> fragment.openOnbeatTemplates()
                "MV_AGENT" -> fragment.startActivity(Intent(context, MvAgentActivity::class.java))
                "MUSIC_COVER" -> fragment.startActivity(Intent(context, MusicCoverParamsActivity::class.java))
                // Unrecognized create types show a "coming soon" toast that names the type.
                else -> Toast.makeText(context, fragment.getString(R.string.create_coming_soon, effect.createType), Toast.LENGTH_SHORT).show()
            }
            else -> Unit
        }
    }

    /**
     * Hands the workspace draft to the MV agent store, product first and Submit last. Dance always
     * submits at 720p and as studio when the draft asks for fast.
     */
    private fun submitMv(workspace: CreateWorkspaceState) {
        val product = when (workspace.activeMode) {
            CreateMode.MUSIC_VIDEO -> FastCreateProduct.MUSIC_VIDEO
            CreateMode.DANCE -> FastCreateProduct.DANCE
            else -> return
        }
        val mvState = store.state.value
        val draft = workspace.activeDraft
        store.send(MvAgentUserIntent.SetCreateProduct(product))
        workspace.music?.let { store.send(MvAgentUserIntent.MusicPicked(it, workspace.musicTrimRange)) }
        store.send(MvAgentUserIntent.UpdatePrompt(workspace.prompt))
        store.send(MvAgentUserIntent.SetAspectRatio(draft.aspectRatio))
        store.send(MvAgentUserIntent.SetResolution(if (product == FastCreateProduct.DANCE) MvResolution.P720 else draft.resolution))
        store.send(MvAgentUserIntent.ToggleAutoMode(draft.autoMode))
        store.send(MvAgentUserIntent.SetPublic(draft.isPublic))
        // ToggleRemoveWatermark flips the value, so it is sent only when the two disagree.
        if (draft.removeWatermark != mvState.removeWatermark) store.send(MvAgentUserIntent.ToggleRemoveWatermark)
        val mode = if (product == FastCreateProduct.DANCE && draft.generationMode == MvAgentMode.FAST) MvAgentMode.STUDIO else draft.generationMode
        if (mode == MvAgentMode.CUSTOM) {
            store.send(MvAgentUserIntent.ApplyCustomModels(draft.customImageModelId, draft.customVideoModelId))
        } else if (mvState.mode != mode) {
            store.send(MvAgentUserIntent.SelectMode(mode))
        }
        store.send(MvAgentUserIntent.Submit)
    }

    /** Submission is allowed only when the Fast gate lets Fast open; the outcome goes back to the MV store. */
    internal suspend fun submitCreation(command: MvAgentCommand.SubmitCreation) {
        if (FastCapabilityGate.effectFor(FastCapabilityAction.OPEN_FAST, capabilityService.current()) == null) {
            store.send(MvAgentResultIntent.FastSubmitBlocked)
            fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetMvSubmitting(false))
            return
        }
        val result = repository.submitCreation(command)
        fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetMvSubmitting(false))
        result.onSuccess { session ->
            store.send(MvAgentResultIntent.FastSubmitSucceeded(session.threadId))
            fragment.workspaceStore.send(CreateWorkspaceUserIntent.ResetAfterSuccessfulCreate)
        }.onFailure { error ->
            val message = error.message ?: fragment.getString(R.string.mv_submit_failed)
            store.send(MvAgentResultIntent.SubmitFailed(message))
            fragment.context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
        }
    }
}
