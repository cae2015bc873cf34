/*
 * Turns the create-home screen's flows into UI work: one collector is built per flow, and its
 * branch number decides how each emitted value is read. Branch 0 draws a CreateWorkspaceState onto
 * the fragment's binding: the tab switcher, the MV or photo composer, prompt resources, send
 * buttons and the mode strip. Branch 1 handles workspace side effects such as dialogs, popups,
 * pickers and the MV and photo submissions. Branch 2 handles MV agent side effects and calls the
 * MV host's onSubmitSettled on each failure path. Branch 3 launches submitFast for SubmitCreation
 * commands, and any other branch opens the create screen named by NavigateToCreate. Open popups,
 * the task gallery and the last scrolled mode live on the fragment and its renderer, so they carry
 * over from one emission to the next.
 */
package com.jalderel.ai.feature.create

import android.content.Intent
import android.content.res.ColorStateList
import androidx.core.os.bundleOf
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.net.Uri
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.jalderel.ai.feature.create.workspace.BriviRenImage
import com.jalderel.ai.ui.widgets.music.MusicTrack
import com.jalderel.ai.ui.widgets.music.TimeRange
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.FourSlotBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.PopupDismissListener
import com.jalderel.ai.feature.create.musiccover.MusicCoverParamsActivity
import com.jalderel.ai.feature.create.mvagent.FastSeedanceAuthorizationDialogFragment
import com.jalderel.ai.feature.create.mvagent.MvAgentActivity
import com.jalderel.ai.feature.create.mvagent.MvAgentCommand
import com.jalderel.ai.feature.create.mvagent.MvAgentResultIntent
import com.jalderel.ai.feature.create.mvagent.MvAgentSideEffect
import com.jalderel.ai.feature.create.mvagent.MvAgentState
import com.jalderel.ai.feature.create.mvagent.MvAgentUserIntent
import com.jalderel.ai.feature.create.mvagent.MvAgentMode as MvGenerationMode
import com.jalderel.ai.feature.create.mvagent.MvResolution
import com.jalderel.ai.feature.create.mvagent.SeedanceAuthorizationStatus
import com.jalderel.ai.feature.create.briviren.BriviRenDraftBuilder as BriviRenDrafts
import com.jalderel.ai.feature.create.v2m.V2mParamsActivity
import com.jalderel.ai.feature.create.workspace.LabeledItem as AddMenuItem
import com.jalderel.ai.feature.create.workspace.MenuAnchor as AddMenuPlacement
import com.jalderel.ai.feature.create.workspace.CreateOfficialPicksDialogFragment
import com.jalderel.ai.feature.create.workspace.IconMenuPopup as CreateWorkspaceAddMenu
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceMode
import com.jalderel.ai.feature.create.workspace.WorkspaceAdapter as CreateWorkspaceModeAdapter
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceSideEffect
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceTab
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent
import com.jalderel.ai.feature.create.workspace.WorkspaceNavigationAction as MvEffectsDialogAction
import com.jalderel.ai.feature.create.workspace.AssetsState as PhotoAssetsPresentation
import com.jalderel.ai.feature.create.workspace.PhotoDialogType as PhotoDialog
import com.jalderel.ai.feature.create.workspace.PhotoPersona
import com.jalderel.ai.feature.create.workspace.PhotoResolution
import com.jalderel.ai.feature.create.workspace.WorkspaceHost
import com.jalderel.ai.feature.create.workspace.displayOrder
import com.jalderel.ai.feature.create.workspace.ConfirmAuthorization
import com.jalderel.ai.feature.create.workspace.FetchAuthorizationStatus
import com.jalderel.ai.feature.create.workspace.MvWorkspaceHost
import com.jalderel.ai.feature.create.workspace.submitFast
import com.jalderel.ai.feature.create.workspace.photo.BriviRenCustomSceneDialogFragment
import com.jalderel.ai.feature.create.workspace.photo.BriviRenMyAssetsDialogFragment
import com.jalderel.ai.feature.create.workspace.photo.BriviRenSceneDialogFragment
import com.jalderel.ai.mvi.Command
import com.jalderel.ai.mvi.MviIntent
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.auth.LoginPendingAction
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.spec.fast.create.FastCreateProduct
import com.jalderel.ai.spec.fast.prompt.FastResourceKind
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot
import com.jalderel.ai.spec.fast.prompt.PromptNode
import com.jalderel.ai.spec.briviren.BriviRenCapabilities
import com.jalderel.ai.spec.briviren.BriviRenDraftPolicy
import com.jalderel.ai.spec.route.Route
import com.jalderel.ai.spec.route.toApp
import com.jalderel.ai.ui.widgets.prompt.PromptResourceOption
import com.jalderel.ai.ui.widgets.task.TaskCenterView as ComboBinding
import com.jalderel.ai.ui.widgets.task.TaskCenterCommandHandler as TaskActionHandler
import app.dialog.ConfirmDialogs as AppDialogs
import app.dialog.Action as DialogButton
import databinding.FragmentCreateHomeBinding
import app.welratra.MvAppFactory.Companion as GenerationIntents
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import com.jalderel.ai.feature.create.mvagent.character.CharacterSlot
import androidx.core.math.MathUtils as ClampUtils
import com.jalderel.ai.feature.create.mvagent.FastCustomModelPickerSheet
import com.jalderel.ai.feature.create.workspace.CreateWorkspacePromptAsset
import app.briviren.BriviRenScenePresets

/**
 * One instance serves one flow: branch selects which of the five handlers in emit reads the
 * values, and fragment supplies the stores, binding, renderer and child fragment manager that
 * every handler works through.
 */
class CreateHomeEffectCollector(
    val fragment: CreateHomeFragment,
    val branch: Int,
) : FlowCollector<Any?> {
    /**
     * Each value is cast to the type its branch expects, so a collector built with the wrong
     * branch number for its flow fails with ClassCastException on the first emission instead of
     * skipping it.
     */
    override suspend fun emit(value: Any?) {
        when (branch) {
            0 -> {
                val state = value as CreateWorkspaceState
                val renderer = fragment.renderer
                val binding = renderer.c as FragmentCreateHomeBinding
                val tab = state.activeTab
                val mode = state.activeMode
                // isChat decides which panel shows; mode then splits the composer from the OnBeat
                // generate button, so in the chat tab exactly one of the two is visible and in the
                // gallery tab neither is.
                val isChat = (tab == CreateWorkspaceTab.CHAT)
                binding.chatPanel.isVisible = isChat
                binding.taskGallery.isVisible = !isChat
                binding.composerContainer.isVisible =
                    isChat && mode != CreateWorkspaceMode.ONBEAT
                binding.btnOnbeatGenerate.isVisible =
                    isChat && mode == CreateWorkspaceMode.ONBEAT
                // chat repeats the isChat test; the two tabs always take opposite drawables, text
                // colours and icon tints, so exactly one of them looks selected.
                val chat = state.activeTab == CreateWorkspaceTab.CHAT
                binding.tabChat.setBackgroundResource(
                    if (chat) {
                        R.drawable.bg_create_workspace_switcher_tab_selected
                    } else {
                        R.drawable.bg_create_workspace_switcher_tab
                    },
                )
                binding.tabGallery.setBackgroundResource(
                    if (chat) {
                        R.drawable.bg_create_workspace_switcher_tab
                    } else {
                        R.drawable.bg_create_workspace_switcher_tab_selected
                    },
                )
                // The selected tab's label and icon use Color.WHITE and the other tab uses the
                // fixed 0xB8FFFFFF value; the chat and gallery pairs must be flipped together to
                // stay consistent.
                binding.tvTabChat.setTextColor(if (chat) Color.WHITE else 0xB8FFFFFF.toInt())
                binding.tvTabGallery.setTextColor(
                    if (chat) 0xB8FFFFFF.toInt() else Color.WHITE,
                )
                binding.ivTabChat.imageTintList =
                    ColorStateList.valueOf(if (chat) Color.WHITE else 0xB8FFFFFF.toInt())
                binding.ivTabGallery.imageTintList = ColorStateList.valueOf(
                    if (chat) 0xB8FFFFFF.toInt() else Color.WHITE,
                )
                // Title, subtitle and composer views are only touched while the chat tab is
                // active; in the gallery tab they keep whatever they last rendered.
                if (isChat) {
                    // Local holder pairing a title resource with subtitle visibility, so each mode
                    // case below stays a single expression.
                    data class WorkspaceText(
                        val titleRes: Int,
                        val showSubtitle: Boolean,
                    )

                    // The when has no else and is used as a value, so it must name every workspace
                    // mode; a new CreateWorkspaceMode will not compile until it gets a title here.
                    // Only OnBeat shows the subtitle.
                    val workspaceText = when (mode) {
                        CreateWorkspaceMode.MUSIC_VIDEO, CreateWorkspaceMode.DANCE -> WorkspaceText(
                            titleRes = R.string.create_workspace_title_mv,
                            showSubtitle = false,
                        )
                        CreateWorkspaceMode.PHOTO_KARAOKE -> WorkspaceText(
                            titleRes = R.string.create_workspace_title_photo,
                            showSubtitle = false,
                        )
                        CreateWorkspaceMode.ONBEAT -> WorkspaceText(
                            titleRes = R.string.create_workspace_title_onbeat,
                            showSubtitle = true,
                        )
                    }
                    val trimRange = state.musicTrimRange
                    val selectedMusic = state.music
                    val photoComposer = binding.photoComposer
                    val mvComposer = binding.mvComposer
                    binding.tvWorkspaceTitle.setText(workspaceText.titleRes)
                    binding.tvWorkspaceSubtitle.isVisible = workspaceText.showSubtitle
                    val chipMusic = mvComposer.chipMusic
                    // Music-video and dance modes share the MV composer, and photo karaoke alone
                    // uses the photo composer; OnBeat hides both.
                    mvComposer.root.isVisible =
                        mode == CreateWorkspaceMode.MUSIC_VIDEO || mode == CreateWorkspaceMode.DANCE
                    val personaDuet = photoComposer.personaDuet
                    val personaSolo = photoComposer.personaSolo
                    photoComposer.root.isVisible = mode == CreateWorkspaceMode.PHOTO_KARAOKE
                    if (mode == CreateWorkspaceMode.MUSIC_VIDEO || mode == CreateWorkspaceMode.DANCE) {
                        val draft = state.activeDraft
                        val resolutionChip = mvComposer.chipResolution
                        val aspectRatioChip = mvComposer.chipAspect
                        val autoModeChip = mvComposer.chipAuto
                        val addMusic = chipMusic.context.getString(R.string.create_workspace_add_music)
                        renderMusicChip(chipMusic, selectedMusic, trimRange, addMusic)
                        val aspectRatio = draft.aspectRatio
                        val resolution = draft.resolution
                        // The label gets spaces around the colon, so a ratio labelled 16:9 shows
                        // as 16 : 9.
                        aspectRatioChip.text = aspectRatio.label().replace(":", " : ")
                        // Icons are picked by enum position, not by constant: ordinal 0 gets the
                        // 16:9 glyph and ordinal 4 the 3:4 glyph. Reordering the aspect-ratio enum
                        // therefore swaps icons, and a sixth constant throws
                        // NoWhenBranchMatchedException.
                        val aspectIcon = when (draft.aspectRatio.ordinal) {
                            0 -> R.drawable.ic_mv_aspect_16_9
                            1 -> R.drawable.ic_mv_aspect_9_16
                            2 -> R.drawable.ic_mv_aspect_1_1
                            3 -> R.drawable.ic_mv_aspect_4_3
                            4 -> R.drawable.ic_mv_aspect_3_4
                            else -> throw NoWhenBranchMatchedException()
                        }
                        // The start drawable is the ratio icon and the end drawable is the
                        // chevron; the zeros leave top and bottom empty.
                        aspectRatioChip.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            aspectIcon,
                            0,
                            R.drawable.ic_create_glyph_chevron_big_down,
                            0,
                        )
                        resolutionChip.text = resolution.label()
                        // Resolution uses the same ordinal lookup: position 0 takes the flower
                        // glyph, position 1 the HD glyph, and any other position throws.
                        val resolutionIcon = when (resolution.ordinal) {
                            0 -> R.drawable.ic_create_glyph_flower_2
                            1 -> R.drawable.ic_mv_resolution_hd
                            else -> throw NoWhenBranchMatchedException()
                        }
                        resolutionChip.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            resolutionIcon,
                            0,
                            R.drawable.ic_create_glyph_chevron_big_down,
                            0,
                        )
                        // Auto mode is shown only through colour: the green primary colour when
                        // on, white otherwise, applied to both the text and the icon tint.
                        val autoModeColor = autoModeChip.context.getColor(
                            if (draft.autoMode) R.color.fast_primary_green else R.color.fast_white_100,
                        )
                        autoModeChip.setTextColor(autoModeColor)
                        autoModeChip.compoundDrawableTintList = ColorStateList.valueOf(autoModeColor)
                        val publicChip = mvComposer.chipPublic
                        publicChip.text = publicChip.context.getString(
                            if (draft.isPublic) R.string.create_workspace_public else R.string.create_workspace_private,
                        )
                        mvComposer.switchWatermark.setChecked(draft.removeWatermark)
                        val promptEditor = mvComposer.etMvPrompt
                        val promptText = state.prompt
                        // Prompt resources are rebuilt from scratch on every emission: the picked
                        // music comes first, if there is one, then each prompt asset in list
                        // order. The whole list is handed to setResources below.
                        val promptOptions = buildList {
                            if (selectedMusic != null) {
                                val musicId = selectedMusic.id
                                // The resource key prefers uniqueKey and falls back to id. For
                                // example, a blank uniqueKey with id 42 gives resource id music:42
                                // and numeric id 42L, while an id of abc yields a null numeric id;
                                // when both are blank, no music option is added.
                                val resourceName = selectedMusic.uniqueKey.ifBlank { musicId }
                                val musicPrompt = resourceName
                                    .takeIf { it.isNotBlank() }
                                    ?.let {
                                        // The arguments are positional in PromptNode.Resource's
                                        // order; the blank check turns an empty track url into
                                        // null instead of passing an empty string.
                                        PromptResourceOption(
                                            PromptNode.Resource(
                                                "music:$resourceName",
                                                FastResourceKind.MUSIC,
                                                selectedMusic.title,
                                                FastResourceSourceSlot.MUSIC,
                                                null,
                                                null,
                                                null,
                                                musicId.toLongOrNull(),
                                                selectedMusic.url.takeIf { url -> url.isNotBlank() },
                                                selectedMusic.coverUrl,
                                                selectedMusic.artist,
                                                null,
                                                null,
                                                selectedMusic.title,
                                            ),
                                        )
                                    }
                                musicPrompt?.let(::add)
                            }
                            // Assets without a usable location are dropped: a non-blank url wins,
                            // a non-blank filePath is the fallback, and an asset with neither adds
                            // nothing.
                            state.promptAssets.forEach { asset ->
                                val url = asset.url?.takeIf { it.isNotBlank() }
                                val previewUrl = asset.filePath?.takeIf { it.isNotBlank() }
                                // The label wrapped in 【】 becomes the resource's inline text, and
                                // source repeats whichever location was chosen. A local-only asset
                                // therefore uses its filePath in both preview positions, while the
                                // argument that takes url alone stays null.
                                val assetPrompt = (url ?: previewUrl)
                                    ?.let { source ->
                                        PromptResourceOption(
                                            PromptNode.Resource(
                                                asset.id,
                                                asset.kind,
                                                asset.label,
                                                asset.sourceSlot,
                                                "【${asset.label}】",
                                                asset.roleKey,
                                                asset.ordinal,
                                                null,
                                                url ?: previewUrl,
                                                url,
                                                null,
                                                asset.mimeType,
                                                source,
                                                asset.label,
                                            ),
                                        )
                                    }
                                assetPrompt?.let(::add)
                            }
                        }

                        // Sync resources without rebuilding prompt text the user is still typing.
                        val resourcesChanged = promptEditor.setResources(promptOptions, true)
                        // The text the editor currently holds, serialized into the same form as
                        // state.prompt so the two can be compared.
                        val presentedPrompt = promptEditor.document.serialize()
                        // The state prompt is written back only when resources did not change and
                        // it differs both from the value last stored in renderer.i and from the
                        // editor's own text. Example: the user types hi, the store echoes hi, and
                        // the editor already serializes to hi, so nothing is reset. If the store
                        // later holds a different text, that text differs from both and is pushed
                        // into the editor.
                        if (!resourcesChanged && promptText != renderer.i && promptText != presentedPrompt) {
                            renderer.i = promptText
                            promptEditor.setSerializedPrompt(promptText)
                        }
                        // After a resource change, renderer.i takes the editor's serialized text,
                        // not state.prompt, so the next comparison is made against what the editor
                        // shows.
                        if (resourcesChanged) {
                            renderer.i = promptEditor.document.serialize()
                        }
                        // FAST and DEFAULT share the fast label; the when names every generation
                        // mode, so a new mode needs a label here.
                        mvComposer.chipModel.setText(
                            when (draft.generationMode) {
                                MvGenerationMode.STUDIO -> R.string.create_workspace_model_studio
                                MvGenerationMode.FAST, MvGenerationMode.DEFAULT -> R.string.create_workspace_model_fast
                                MvGenerationMode.CUSTOM -> R.string.create_workspace_model_custom
                            },
                        )
                        val submitButton = mvComposer.mvSendWrap
                        val submitProgress = mvComposer.mvSendProgress
                        val submitting = state.mvSubmitting
                        // The MV send button is enabled exactly while no submission runs, and its
                        // spinner shows for that same span.
                        renderSubmit(submitButton, submitProgress, !submitting, submitting)
                    }
                    // Photo karaoke renders from state.briviRen plus the shared music selection;
                    // the persona chips, image slots, scene card and send button all derive from
                    // these.
                    if (mode == CreateWorkspaceMode.PHOTO_KARAOKE) {
                        val photo = state.briviRen
                        val images = photo.images
                        val submitting = photo.submitting
                        // Each of the three persona chips is selected only when it matches
                        // photo.persona, so exactly one is selected at a time.
                        renderPersona(personaSolo, PhotoPersona.SOLO, photo.persona)
                        val resolutionChip = photoComposer.chipPhotoResolution
                        val personaPet = photoComposer.personaPet
                        val chipPhotoMusic = photoComposer.chipPhotoMusic
                        val persona = photo.persona
                        renderPersona(personaDuet, PhotoPersona.DUET, persona)
                        renderPersona(personaPet, PhotoPersona.PET, persona)
                        val activeChip = when (persona) {
                            PhotoPersona.SOLO -> personaSolo.root
                            PhotoPersona.DUET -> personaDuet.root
                            PhotoPersona.PET -> personaPet.root
                        }
                        // A PostedRunnable for the selected chip's root is queued with View.post,
                        // so it runs later on the UI thread, after this render has set the
                        // selection above.
                        activeChip.post(androidx.activity.PostedRunnable(activeChip, 21))
                        val addMusic = chipPhotoMusic.context.getString(R.string.create_workspace_add_music)
                        renderMusicChip(chipPhotoMusic, selectedMusic, trimRange, addMusic)
                        // Resolution is fixed here: the chip always shows PhotoResolution.P720
                        // with the flower glyph, whatever else the photo state holds.
                        resolutionChip.text = PhotoResolution.P720.label()
                        resolutionChip.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_create_glyph_flower_2,
                            0,
                            R.drawable.ic_create_glyph_chevron_big_down,
                            0,
                        )
                        photoComposer.switchPhotoWatermark.setChecked(photo.removeWatermark)
                        val publicChip = photoComposer.chipPhotoPublic
                        publicChip.text = publicChip.context.getString(
                            if (photo.isPublic) R.string.create_workspace_public else R.string.create_workspace_private,
                        )
                        photoComposer.switchSpotlight.setChecked(photo.spotlightText)
                        // Slot 0 is always drawn, and its add button shows only while the slot is
                        // empty. Slot 1 and the swap button exist only for duets, so solo and pet
                        // pass null for slot 1 and hide it even when images has a second entry.
                        val firstImage = images.getOrNull(0)
                        val isDuet = (persona == PhotoPersona.DUET)
                        photoComposer.btnAddImage.isVisible = firstImage == null
                        renderPhotoSlot(
                            photoComposer.slotPhoto0,
                            photoComposer.ivPhotoSlot0,
                            photoComposer.photoSlotProgress0,
                            firstImage,
                        )
                        photoComposer.btnSwapPhotos.isVisible = isDuet
                        val secondImage = images.getOrNull(1)
                        photoComposer.btnAddImage1.isVisible = isDuet && secondImage == null
                        renderPhotoSlot(
                            photoComposer.slotPhoto1,
                            photoComposer.ivPhotoSlot1,
                            photoComposer.photoSlotProgress1,
                            if (isDuet) secondImage else null,
                        )
                        val scene = photo.scene
                        // Preset scenes show their bundled preview; custom scenes fall back to the name.
                        val previewRes: Int? = if (scene != null && !scene.customFlag && scene.sceneId != "custom") {
                            // The preset lookup is limited to the current persona's list, so a
                            // scene id that is not in that list yields null and the card falls
                            // back to the empty look.
                            BriviRenScenePresets.scenesFor(persona)
                                .firstOrNull { it.scene.sceneId == scene.sceneId }
                                ?.imageRes
                        } else {
                            null
                        }
                        // The preview image and the empty placeholder never show together, and the
                        // card background switches with them.
                        val previewShown = (previewRes != null)
                        photoComposer.sceneEmpty.isVisible = !previewShown
                        val scenePreview = photoComposer.ivScenePreview
                        scenePreview.isVisible = previewShown
                        photoComposer.sceneCard.setBackgroundResource(
                            if (previewShown) R.drawable.bg_create_workspace_scene_preview else R.drawable.bg_create_workspace_add_slot,
                        )
                        if (previewRes != null) {
                            scenePreview.setImageResource(previewRes)
                        } else {
                            scenePreview.setImageDrawable(null)
                            // tvSceneName is written only in this branch: a custom scene with a
                            // non-blank name shows that name, and anything else shows the generic
                            // scene string.
                            val sceneName = scene?.sceneName
                                ?.takeIf { scene.customFlag && it.isNotBlank() }
                                ?: chipPhotoMusic.context.getString(R.string.create_workspace_scene)
                            photoComposer.tvSceneName.text = sceneName
                        }
                        val photoDraft = BriviRenDrafts.buildDraft(
                            state,
                            BriviRenCapabilities.originalOnly,
                        )
                        // canSubmit needs four things: a draft that BriviRenDrafts can build with
                        // BriviRenCapabilities.originalOnly, a null result from
                        // BriviRenDraftPolicy.validate, no running submission and no image still
                        // uploading. A null entry in images counts as not uploading.
                        val canSubmit = photoDraft != null &&
                            BriviRenDraftPolicy.validate(photoDraft) == null &&
                            !submitting &&
                            images.none { it?.uploading == true }
                        renderSubmit(
                            photoComposer.photoSendWrap,
                            photoComposer.photoSendProgress,
                            canSubmit,
                            submitting,
                        )
                        // While a submission runs, the send wrap stays clickable even though
                        // renderSubmit disabled it; it is unclickable only when idle and not
                        // submittable.
                        photoComposer.photoSendWrap.isClickable = canSubmit || submitting
                    }
                }
                // selectedMode is updated only on a change, and just the old and new rows are
                // redrawn, found through their index in displayOrder, rather than the whole list.
                val modeAdapter = renderer.d as CreateWorkspaceModeAdapter
                val previousMode = modeAdapter.selectedMode
                if (previousMode != mode) {
                    modeAdapter.selectedMode = mode
                    val displayOrder = CreateWorkspaceMode.displayOrder
                    modeAdapter.notifyItemChanged(displayOrder.indexOf(previousMode))
                    modeAdapter.notifyItemChanged(displayOrder.indexOf(mode))
                }
                val modeIndex = CreateWorkspaceMode.displayOrder.indexOf(mode)
                // renderer.e holds the last mode handled here, so rvModes.smoothScrollToPosition runs once per mode
                // change. Modes missing from displayOrder skip the call.
                if (modeIndex >= 0 && renderer.e != mode) {
                    renderer.e = mode
                    binding.rvModes.smoothScrollToPosition(modeIndex)
                }
            }

            // Workspace side effects are dispatched in handleSideEffect below.
            1 -> handleSideEffect(value as SideEffect)

            // MV agent side effects. Each path that ends a submission without reaching generation
            // calls onSubmitSettled, held here as onSubmitFailed.
            2 -> {
                val effect = value as SideEffect
                val effects = fragment.mvWorkspaceHost
                val scope = effects.scope
                val navigator = effects.appRouter
                val store = effects.mvStore
                val onSubmitFailed = effects.onSubmitSettled
                val host = effects.fragment
                // Without a context the effect is dropped before the when, so no callback runs for
                // it, not even onSubmitSettled.
                val context = host.context ?: return

                when (effect) {
                    is MvAgentSideEffect.NavigateToGeneration -> {
                        // The generation screen gets the task id, mode name, prompt and agent
                        // fields from the effect; success then calls onCreateSucceeded instead of
                        // the settle callback.
                        host.startActivity(
                            GenerationIntents.createMvGenerationIntent(
                                context,
                                effect.taskId,
                                effect.mode.name,
                                effect.prompt,
                                effect.fastAgentInitialized,
                                effect.agentKind,
                                effect.createType,
                            ),
                        )
                        effects.onCreateSucceeded.invoke()
                    }

                    is MvAgentSideEffect.ShowError -> {
                        onSubmitFailed.invoke()
                        Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                    }

                    is MvAgentSideEffect.ShowErrorRes -> {
                        onSubmitFailed.invoke()
                        Toast.makeText(context, context.getString(effect.messageRes), Toast.LENGTH_SHORT).show()
                    }

                    is MvAgentSideEffect.ShowPromptTooLong -> {
                        onSubmitFailed.invoke()
                        Toast.makeText(
                            context,
                            context.getString(R.string.mv_prompt_too_long),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }

                    is MvAgentSideEffect.ShowLoginRequired -> {
                        onSubmitFailed.invoke()
                        // The current createProduct name is read from the MV store and saved as a
                        // CompleteMvSubmit pending action before the login screen opens.
                        val createProduct = (store.state.value as MvAgentState).createProduct.name
                        LoginPendingActionStore.set(LoginPendingAction.CompleteMvSubmit(createProduct))
                        context.startActivity(Intent("com.jalderel.ai.ACTION_LOGIN").toApp(context))
                    }

                    is MvAgentSideEffect.ShowAuth -> {
                        onSubmitFailed.invoke()
                        // Unlike ShowLoginRequired, this path opens login without storing a
                        // pending action.
                        context.startActivity(Intent("com.jalderel.ai.ACTION_LOGIN").toApp(context))
                    }

                    is MvAgentSideEffect.ShowSubscriptionRequired -> {
                        onSubmitFailed.invoke()
                        // The message is chosen by reason ordinal: 0 gives the watermark text, 1
                        // the custom-model subscription text and 2 the general text; any other
                        // ordinal throws.
                        val messageRes = when (effect.reason.ordinal) {
                            0 -> R.string.dialog_subscription_required_message_watermark
                            1 -> R.string.mv_agent_custom_subscription_message
                            2 -> R.string.dialog_subscription_required_message
                            else -> throw NoWhenBranchMatchedException()
                        }
                        val title = context.getString(R.string.dialog_subscription_required_title)
                        val message = context.getString(messageRes)
                        val positive = context.getString(R.string.dialog_subscription_required_positive)
                        // The positive button carries MvEffectsDialogAction built from effects,
                        // context and 0, while cancel is built from its label alone.
                        val positiveButton = DialogButton(positive, MvEffectsDialogAction(effects, context, 0))
                        val cancel = context.getString(R.string.action_cancel)
                        AppDialogs.showConfirm(context, title, message, positiveButton, DialogButton(cancel))
                    }

                    is MvAgentSideEffect.ShowInsufficientCredits -> {
                        onSubmitFailed.invoke()
                        val title = context.getString(R.string.mv_agent_insufficient_credits_title)
                        // The format arguments are passed as required first, then current.
                        val message = context.getString(
                            R.string.mv_agent_insufficient_credits_message,
                            effect.required,
                            effect.current,
                        )
                        val positive = context.getString(R.string.mv_agent_get_credits)
                        // Same dialog shape as the subscription case, with 1 as the action's last
                        // argument.
                        val positiveButton = DialogButton(positive, MvEffectsDialogAction(effects, context, 1))
                        val cancel = context.getString(R.string.action_cancel)
                        AppDialogs.showConfirm(context, title, message, positiveButton, DialogButton(cancel))
                    }

                    is MvAgentSideEffect.ShowPricingSheet -> {
                        onSubmitFailed.invoke()
                        // Pricing and boost-pack effects both settle the submission first, then
                        // navigate through the app router to their routes.
                        navigator.navigate(context, Route.PricingUltimate)
                    }

                    is MvAgentSideEffect.ShowBoostPackSheet -> {
                        onSubmitFailed.invoke()
                        navigator.navigate(context, Route.CreditTopUp)
                    }

                    is MvAgentSideEffect.OpenMusicPicker -> {}

                    MvAgentSideEffect.LoadSeedanceAuthorizationStatus -> {
                        // Without a userId the fetch cannot start, so the store gets SubmitFailed
                        // with the generic failure text and the submission is settled. Otherwise
                        // FetchAuthorizationStatus runs in the MV host's scope.
                        val userId = (store.state.value as MvAgentState).userId
                        if (userId == null) {
                            val message = context.getString(R.string.mv_submit_failed)
                            store.send(MvAgentResultIntent.SubmitFailed(message))
                            onSubmitFailed.invoke()
                        } else {
                            scope.launch { FetchAuthorizationStatus(effects, userId)() }
                        }
                    }

                    MvAgentSideEffect.ShowSeedanceAuthorizationAgreement -> {
                        onSubmitFailed.invoke()
                        // The existing dialog is looked up first, so a repeated effect never
                        // stacks a second agreement dialog under the same tag.
                        if (effects.findAuthorizationDialog() == null) {
                            FastSeedanceAuthorizationDialogFragment()
                                .show(host.childFragmentManager, "fast_seedance_authorization")
                        }
                    }

                    MvAgentSideEffect.ConfirmSeedanceAuthorization -> {
                        // With no userId, the agreement is dismissed through the store, the
                        // submission is settled and a toast is shown. Otherwise the open dialog,
                        // if any, is put into its submitting state before ConfirmAuthorization is
                        // launched.
                        val userId = (store.state.value as MvAgentState).userId
                        if (userId == null) {
                            store.send(MvAgentUserIntent.DismissSeedanceAuthorization)
                            onSubmitFailed.invoke()
                            Toast.makeText(context, context.getString(R.string.mv_submit_failed), Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            effects.findAuthorizationDialog()?.setSubmitting(true)
                            scope.launch { ConfirmAuthorization(effects, userId, context)() }
                        }
                    }

                    MvAgentSideEffect.DismissSeedanceAuthorizationAgreement -> {
                        val dialog = effects.findAuthorizationDialog()
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss()
                        }
                        // After the dialog closes, the submission is settled unless the
                        // authorization phase is already SATISFIED; in that case no settle call
                        // happens here.
                        val status = (store.state.value as MvAgentState).seedanceAuthorizationPhase
                        if (status != SeedanceAuthorizationStatus.SATISFIED) {
                            onSubmitFailed.invoke()
                        }
                    }

                    MvAgentSideEffect.ResumeSubmitAfterSeedanceAuthorization -> {
                        // Re-sends Submit to the MV store, leaving the workspace state alone.
                        store.send(MvAgentUserIntent.Submit)
                    }
                }
            }

            3 -> {
                val command = value as Command
                val effects = fragment.mvWorkspaceHost
                // Only SubmitCreation commands are acted on; every other command passes through
                // without effect.
                if (command is MvAgentCommand.SubmitCreation) {
                    val context = effects.fragment.context
                    if (context == null) {
                        // With no context nothing is submitted, but onSubmitSettled still runs so
                        // the submission is closed out.
                        effects.onSubmitSettled.invoke()
                    } else {
                        effects.scope.launch { effects.submitFast(context, command) }
                    }
                }
            }

            else -> {
                val effect = value as SideEffect
                // Only NavigateToCreate is handled, and createType is matched as a literal string.
                // Any other value, for example a hypothetical IMAGE, shows the coming-soon toast
                // with that type in its text.
                if (effect is CreateHomeSideEffect.NavigateToCreate) {
                    when (effect.createType) {
                        "VIDEO_TO_MUSIC" -> {
                            val context = fragment.requireContext()
                            // Each known type starts its own activity from the fragment's context,
                            // except ONBEAT, which goes through openOnbeatTemplates.
                            fragment.startActivity(Intent(context, V2mParamsActivity::class.java))
                        }

                        "ONBEAT" -> fragment.openOnbeatTemplates()

                        "MV_AGENT" -> {
                            val context = fragment.requireContext()
                            fragment.startActivity(Intent(context, MvAgentActivity::class.java))
                        }

                        "MUSIC_COVER" -> {
                            val context = fragment.requireContext()
                            fragment.startActivity(Intent(context, MusicCoverParamsActivity::class.java))
                        }

                        else -> Toast.makeText(
                            fragment.requireContext(),
                            fragment.getString(R.string.create_coming_soon, effect.createType),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }
        }
    }

    /** Handles workspace side effects. */
    private suspend fun handleSideEffect(effect: SideEffect) {
        val fragment = fragment
        when (effect) {
            is CreateWorkspaceSideEffect.CloseToHome -> {
                // Only an activity that implements WorkspaceHost can take this effect; for any
                // other activity nothing happens. The calls collapse the workspace first, then
                // select bottom-nav index 1 and show tab 1.
                val host = fragment.activity as? WorkspaceHost
                if (host != null) {
                    host.setWorkspaceExpanded(false)
                    host.selectBottomNav(1)
                    host.showTab(1)
                }
            }

            is CreateWorkspaceSideEffect.HideBottomNav -> fragment.refreshMainActivityChrome()

            is CreateWorkspaceSideEffect.OpenMusicPicker -> {
                val workspaceState = fragment.workspaceStore.state.value
                // The picker is told whether it serves photo karaoke, judged from the store's
                // state at the moment the effect arrives.
                fragment.showMusicPicker(workspaceState.activeMode == CreateWorkspaceMode.PHOTO_KARAOKE)
            }

            is CreateWorkspaceSideEffect.OpenOnbeatTemplate -> fragment.openOnbeatTemplates()

            is CreateWorkspaceSideEffect.SubmitMv -> {
                val coordinator = fragment.workspaceCoordinator
                val workspaceState = fragment.workspaceStore.state.value
                val store = fragment.mvAgentStore
                // The MV store's state is read once, before any intent is sent; the watermark and
                // mode comparisons below use this snapshot.
                val mvState = store.state.value as MvAgentState
                val product = workspaceState.activeMode.toProduct()
                // Modes without a product, photo karaoke and OnBeat, build an empty list, so
                // SubmitMv sends nothing in those modes.
                val intents: List<MviIntent> = if (product == null) {
                    emptyList()
                } else {
                    val draft = workspaceState.activeDraft
                    // Intents are queued in a fixed order, with the product first and Submit last.
                    // In between come music, prompt, characters, aspect, resolution, auto mode,
                    // visibility, watermark and model, so Submit is the last intent the store
                    // receives.
                    buildList {
                        add(MvAgentUserIntent.SetCreateProduct(product))
                        // No music intent is sent when the workspace has no music chosen.
                        workspaceState.music?.let { music ->
                            add(MvAgentUserIntent.MusicPicked(music, workspaceState.musicTrimRange))
                        }
                        add(MvAgentUserIntent.UpdatePrompt(workspaceState.prompt))
                        // At most two assets become character slots: those whose mimeType starts
                        // with image/ or whose kind is PERSONA, in list order. A missing mimeType
                        // counts as empty, so such an asset passes only as PERSONA. Example:
                        // [image/png, video/mp4, PERSONA, image/jpeg] gives the png and the
                        // persona, and fewer than two matches fill the rest with
                        // CharacterSlot.EMPTY.
                        val selectedSlots = workspaceState.promptAssets
                            .filter { asset ->
                                val contentType = asset.mimeType.orEmpty()
                                contentType.startsWith("image/") || asset.kind == FastResourceKind.PERSONA
                            }
                            .take(2)
                        add(
                            MvAgentUserIntent.ApplyCharacterSlots(
                                CreateMappers.toCharacterSlot(selectedSlots.getOrNull(0)),
                                CreateMappers.toCharacterSlot(selectedSlots.getOrNull(1)),
                            ),
                        )
                        val aspectRatio = draft.aspectRatio
                        val submittedMode = draft.generationMode
                        add(MvAgentUserIntent.SetAspectRatio(aspectRatio))
                        // Dance always submits P720, whatever resolution the draft holds.
                        add(
                            MvAgentUserIntent.SetResolution(
                                if (product == FastCreateProduct.DANCE) MvResolution.P720 else draft.resolution,
                            ),
                        )
                        add(MvAgentUserIntent.ToggleAutoMode(draft.autoMode))
                        add(MvAgentUserIntent.SetPublic(draft.isPublic))
                        // ToggleRemoveWatermark flips the value rather than setting it, so it is
                        // sent only when the draft differs from the snapshot: draft true with
                        // store false sends one toggle, and equal values send none.
                        if (draft.removeWatermark != mvState.removeWatermark) {
                            add(MvAgentUserIntent.ToggleRemoveWatermark)
                        }
                        // Dance has no fast model, so it is submitted as studio.
                        val resolvedMode = when {
                            product == FastCreateProduct.DANCE && submittedMode == MvGenerationMode.FAST ->
                                MvGenerationMode.STUDIO
                            else -> submittedMode
                        }
                        // Custom mode sends the draft's image and video model ids through
                        // ApplyCustomModels instead of SelectMode. Other modes send SelectMode
                        // only when the store's mode differs: for example, dance with FAST
                        // resolves to STUDIO, and a store already in STUDIO gets no SelectMode.
                        if (resolvedMode == MvGenerationMode.CUSTOM) {
                            add(
                                MvAgentUserIntent.ApplyCustomModels(
                                    draft.customImageModelId,
                                    draft.customVideoModelId,
                                ),
                            )
                        } else if (mvState.mode != resolvedMode) {
                            add(MvAgentUserIntent.SelectMode(resolvedMode))
                        }
                        add(MvAgentUserIntent.Submit)
                    }
                }
                // Intents are sent one by one in list order; an empty list sends nothing, not even
                // Submit.
                intents.forEach { intent ->
                    store.send(intent)
                }
            }

            is CreateWorkspaceSideEffect.OpenCustomModelPicker -> {
                val workspaceState = fragment.workspaceStore.state.value
                val activeDraft = workspaceState.activeDraft
                // Modes without a product fall back to MUSIC_VIDEO, so the sheet always gets a
                // product; dance passes the P720 label, matching what SubmitMv submits.
                val product = workspaceState.activeMode.toProduct() ?: FastCreateProduct.MUSIC_VIDEO
                CustomModelDialogs.newInstance(
                    activeDraft.customImageModelId,
                    activeDraft.customVideoModelId,
                    activeDraft.aspectRatio.label(),
                    if (product == FastCreateProduct.DANCE) MvResolution.P720.label() else activeDraft.resolution.label(),
                    product,
                ).show(fragment.childFragmentManager, "create_custom_models")
            }

            is CreateWorkspaceSideEffect.EnsureGallery -> {
                // The gallery is built at most once: taskAdapter stays set afterwards, so later
                // EnsureGallery effects do nothing. binding!! throws if the fragment's view
                // binding is null.
                if (fragment.taskAdapter == null) {
                    val binding = fragment.binding!!
                    val galleryRoot = binding.taskGallery
                    val taskStore = fragment.taskCenterStore
                    val taskActions = TaskActionHandler(
                        fragment.taskCenterStore,
                        CreateHomeTaskCenterGetter(fragment)(),
                    )
                    val navigator = fragment.tracker
                    // The gallery widget is tied to the view lifecycle owner and child fragment
                    // manager, bound with all, and only then stored as taskAdapter.
                    val gallery = ComboBinding(
                        galleryRoot,
                        taskStore,
                        taskActions,
                        navigator,
                        fragment.childFragmentManager,
                        fragment.viewLifecycleOwner,
                        CreateHomeActions(fragment, 0),
                    )
                    gallery.bind("all")
                    fragment.taskAdapter = gallery
                }
            }

            is CreateWorkspaceSideEffect.OpenPhotoDialog -> {
                val dialog = effect.dialog
                val workspaceState = fragment.workspaceStore.state.value
                // Opening any dialog first closes the other popups: the spotlight popup survives
                // only a spotlight request, and the spec popup only a spec-hint request. Each
                // dismissal clears the listener first, so the dismiss listener does not run for
                // this close, and the field is nulled so later checks see no popup.
                if (dialog != PhotoDialog.SPOTLIGHT_HINT) {
                    fragment.popupWindow?.let { popup ->
                        popup.setOnDismissListener(null)
                        popup.dismiss()
                        fragment.popupWindow = null
                    }
                }
                if (dialog != PhotoDialog.PHOTO_SPEC_HINT) {
                    fragment.sheetPopupWindow?.let { popup ->
                        popup.setOnDismissListener(null)
                        popup.dismiss()
                        fragment.sheetPopupWindow = null
                    }
                }
                // One branch per PhotoDialog constant, matched by name.
                when (dialog) {
                    PhotoDialog.NONE -> {
                        fragment.sheetPopupWindow?.let { popup ->
                            popup.setOnDismissListener(null)
                            popup.dismiss()
                            fragment.sheetPopupWindow = null
                        }
                    }

                    PhotoDialog.MY_ASSETS -> {
                        val photo = workspaceState.briviRen
                        val presentation = when {
                            // Logged-out takes precedence over empty: a logged-out user with
                            // assets still gets LOGGED_OUT. The choice reaches the dialog as the
                            // enum name under the state key.
                            !workspaceState.isLoggedIn -> PhotoAssetsPresentation.LOGGED_OUT
                            photo.assets.isEmpty() -> PhotoAssetsPresentation.EMPTY
                            else -> PhotoAssetsPresentation.CONTENT
                        }
                        BriviRenMyAssetsDialogFragment().apply {
                            arguments = bundleOf("state" to presentation.name)
                        }.show(
                            fragment.childFragmentManager,
                            "photo_assets",
                        )
                    }

                    PhotoDialog.SCENE -> {
                        val photo = workspaceState.briviRen
                        val selectedPersona = photo.persona
                        val selectedScene = photo.selectedSceneId
                        BriviRenSceneDialogFragment().apply {
                            // The persona travels as its enum name and the selected scene id is
                            // passed as given.
                            arguments = bundleOf(
                                "persona" to selectedPersona.name,
                                "selected" to selectedScene,
                            )
                        }.show(
                            fragment.childFragmentManager,
                            "photo_scene",
                        )
                    }

                    PhotoDialog.CUSTOM_SCENE -> {
                        val photo = workspaceState.briviRen
                        val customText = photo.customSceneDraft
                        // A missing editing title falls back to the default custom-scene title
                        // string; the draft text is passed unchanged.
                        val customTitle = photo.editingSceneTitle
                            ?: fragment.getString(R.string.create_workspace_custom_scene_title)
                        BriviRenCustomSceneDialogFragment().apply {
                            arguments = bundleOf("text" to customText, "title" to customTitle)
                        }.show(
                            fragment.childFragmentManager,
                            "photo_custom",
                        )
                    }

                    PhotoDialog.SPOTLIGHT_HINT -> {
                        // An existing spotlight popup is closed here before a new one is built,
                        // since the general close above skips it for this request.
                        fragment.popupWindow?.let { popup ->
                            popup.setOnDismissListener(null)
                            popup.dismiss()
                            fragment.popupWindow = null
                        }
                        val anchor = fragment.binding!!.photoComposer.btnSpotlightInfo
                        val alignTo = fragment.binding!!.photoComposer.root
                        val onDismiss = CreateHomeActions(fragment, 1)
                        val context = anchor.context
                        // Sizes are given in dp and converted with the display density: width 258
                        // dp and gap 6 dp, so on a density-3 screen the popup is 774 px wide with
                        // an 18 px gap.
                        val density = context.resources.displayMetrics.density
                        val popupWidth = (258 * density).toInt()
                        val gap = (6 * density).toInt()
                        val content = LayoutInflater.from(context)
                            .inflate(R.layout.dialog_photo_karaoke_spotlight, null, false)
                        content.layoutParams = ViewGroup.LayoutParams(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // The content is measured at exact width and unspecified height to learn
                        // its wrapped height before the window exists; PopupWindow then gets that
                        // fixed height.
                        content.measure(
                            View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        )
                        val popupHeight = content.measuredHeight
                        // Focusable, with a transparent background and outside touches enabled, so
                        // a tap outside dismisses it; with clipping off, it can extend past the
                        // window bounds.
                        val popup = PopupWindow(content, popupWidth, popupHeight, true)
                        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        popup.isOutsideTouchable = true
                        popup.isClippingEnabled = false
                        popup.elevation = 18 * density
                        popup.overlapAnchor = true
                        popup.setOnDismissListener(PopupDismissListener(onDismiss, 4))
                        val anchorLocation = IntArray(2)
                        anchor.getLocationOnScreen(anchorLocation)
                        val alignLocation = IntArray(2)
                        alignTo.getLocationOnScreen(alignLocation)
                        val visibleFrame = Rect()
                        anchor.rootView.getWindowVisibleDisplayFrame(visibleFrame)
                        // Right-align with the composer, kept inside the visible frame.
                        val preferredX = alignTo.width + alignLocation[0] - popupWidth
                        val left = visibleFrame.left
                        val maxX = visibleFrame.right - popupWidth
                        // Example at density 3: a frame spanning 0 to 1080 and a composer at x 24
                        // with width 1032 give preferredX 24 + 1032 − 774 = 282, which is inside 0
                        // to 306, so x stays 282. If the popup were wider than the frame, maxX
                        // would fall below left and the range would collapse to left.
                        val x = ClampUtils.clamp(preferredX, left, if (maxX < left) left else maxX)
                        val anchorTop = anchorLocation[1]
                        // Example: anchorTop 400, popup height 300 and gap 18 give aboveY 82; with
                        // the frame top at 100 that is too high, so the popup goes to anchorTop
                        // plus anchor height plus 18.
                        val aboveY = anchorTop - popupHeight - gap
                        // Show above the anchor, or below it when there is no room.
                        popup.showAtLocation(
                            anchor,
                            Gravity.NO_GRAVITY,
                            x,
                            if (aboveY < visibleFrame.top) anchor.height + anchorTop + gap else aboveY,
                        )
                        // Stored so the next OpenPhotoDialog can find and dismiss it.
                        fragment.popupWindow = popup
                    }

                    PhotoDialog.PHOTO_SPEC_HINT -> {
                        // Shown only when no spec popup is open, so a repeated request leaves the
                        // current one in place.
                        if (fragment.sheetPopupWindow == null) {
                            val composer = fragment.binding!!.photoComposer.root
                            val onDismiss = CreateHomeActions(fragment, 2)
                            val context = composer.context
                            val density = context.resources.displayMetrics.density
                            // A fixed 242 × 70 dp box, right-aligned to the composer and 29 dp
                            // below its top edge, with no clamping. At density 2 that is 484 × 140
                            // px placed 58 px below the composer's top.
                            val popupWidth = (242 * density).toInt()
                            val popupHeight = (70 * density).toInt()
                            val offsetY = (29 * density).toInt()
                            val content = LayoutInflater.from(context)
                                .inflate(R.layout.dialog_photo_spec_hint, null, false)
                            content.layoutParams = ViewGroup.LayoutParams(popupWidth, popupHeight)
                            val popup = PopupWindow(content, popupWidth, popupHeight, true)
                            popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            popup.isOutsideTouchable = true
                            popup.isClippingEnabled = false
                            popup.elevation = 0f
                            popup.overlapAnchor = true
                            popup.setOnDismissListener(PopupDismissListener(onDismiss, 3))
                            val location = IntArray(2)
                            composer.getLocationOnScreen(location)
                            popup.showAtLocation(
                                composer,
                                Gravity.NO_GRAVITY,
                                composer.width + location[0] - popupWidth,
                                location[1] + offsetY,
                            )
                            // Stored so later dialog requests can dismiss it and this branch can
                            // detect it.
                            fragment.sheetPopupWindow = popup
                        }
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
            }

            is CreateWorkspaceSideEffect.OpenAddMenu -> {
                val kind = effect.kind
                val photoComposer = fragment.binding!!.photoComposer
                val mvComposer = fragment.binding!!.mvComposer
                // The menu is chosen by kind ordinal: 0 shows nothing, 1 the three-item MV menu
                // above the plus button, and 2 the two-item photo menu beside an add button; any
                // other ordinal throws.
                when (kind.ordinal) {
                    0 -> {}

                    1 -> {
                        val anchor = mvComposer.btnMvPlus
                        val context = fragment.requireContext()
                        val icons = CreateWorkspaceAddMenu.iconResIds
                        // Item ids upload_files, official_picks and my_assets identify the choice;
                        // icons are taken from iconResIds positions 0 to 2 in item order.
                        val items = listOf(
                            AddMenuItem(
                                "upload_files",
                                context.getString(R.string.create_workspace_upload_files),
                                icons[0],
                            ),
                            AddMenuItem(
                                "official_picks",
                                context.getString(R.string.mv_agent_official_picks),
                                icons[1],
                            ),
                            AddMenuItem(
                                "my_assets",
                                context.getString(R.string.create_workspace_my_assets),
                                icons[2],
                            ),
                        )
                        // The chosen item goes to CreateHomeItemHandler built with 0 here and with
                        // 1 for the photo menu.
                        CreateWorkspaceAddMenu.showPopup(anchor, items, AddMenuPlacement.TOP) { CreateHomeItemHandler(fragment, 0)(it) }
                    }

                    2 -> {
                        val workspaceState = fragment.workspaceStore.state.value
                        // Slot 1 anchors on the second add button; any other slot value anchors on
                        // the first.
                        val anchor = if (effect.slot == 1) {
                            photoComposer.btnAddImage1
                        } else {
                            photoComposer.btnAddImage
                        }
                        val context = fragment.requireContext()
                        val items = listOf(
                            AddMenuItem(
                                "upload_photo",
                                context.getString(R.string.create_workspace_upload_photo),
                                R.drawable.ic_lucide_download,
                            ),
                            AddMenuItem(
                                "my_assets",
                                context.getString(R.string.create_workspace_my_assets),
                                R.drawable.ic_lucide_image,
                            ),
                        )
                        CreateWorkspaceAddMenu.showPopup(anchor, items, AddMenuPlacement.RIGHT) { CreateHomeItemHandler(fragment, 1)(it) }
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
            }

            is CreateWorkspaceSideEffect.PickPhotoImage -> {
                fragment.modeIndex = effect.slot
                fragment.pickImageLauncher.launch("image/*")
            }

            is CreateWorkspaceSideEffect.PickUploadFiles -> {
                fragment.modeIndex = -1
                fragment.pickImageLauncher.launch("image/*")
            }

            is CreateWorkspaceSideEffect.OpenOfficialPicks -> {
                CreateOfficialPicksDialogFragment()
                    .show(fragment.childFragmentManager, "create_official_picks")
            }

            is CreateWorkspaceSideEffect.ShowMessage -> {
                // ShowMessage carries text and ShowMessageRes a string resource; both use a short
                // toast on the fragment's context.
                Toast.makeText(fragment.requireContext(), effect.message, Toast.LENGTH_SHORT).show()
            }

            is CreateWorkspaceSideEffect.ShowMessageRes -> {
                Toast.makeText(fragment.requireContext(), effect.messageRes, Toast.LENGTH_SHORT).show()
            }

            is CreateWorkspaceSideEffect.ShowPhotoLogin -> {
                // The pending photo-submit action is stored before the login screen starts.
                LoginPendingActionStore.set(LoginPendingAction.CompleteBriviRenSubmit)
                fragment.requireContext().startActivity(
                    Intent("com.jalderel.ai.ACTION_LOGIN").toApp(fragment.requireContext()),
                )
            }

            is CreateWorkspaceSideEffect.SubmitPhoto -> {
                val context = fragment.requireContext()
                // Submitting is set in the store before the coroutine starts, so the next render
                // disables the photo send button. The coroutine runs in the view lifecycle scope
                // and is cancelled when that view is destroyed.
                fragment.workspaceStore.send(CreateWorkspaceUserIntent.SetPhotoSubmitting(true))
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    BriviRenSubmitCoroutine(fragment, context).submit()
                }
            }
        }
    }
}

/** The MV side of the workspace that branches 2 and 3 act on: the fragment's workspace host's. */
private val CreateHomeFragment.mvWorkspaceHost: MvWorkspaceHost
    get() = workspaceCoordinator!!.mvHost

/** The product a workspace mode submits as; only the music-video modes have one. */
private fun CreateWorkspaceMode.toProduct(): FastCreateProduct? = when (this) {
    // SubmitMv treats a null product as nothing to submit, while OpenCustomModelPicker defaults it
    // to MUSIC_VIDEO.
    CreateWorkspaceMode.MUSIC_VIDEO -> FastCreateProduct.MUSIC_VIDEO
    CreateWorkspaceMode.DANCE -> FastCreateProduct.DANCE
    else -> null
}

/**
 * Holds the asset-to-slot mapping SubmitMv uses to fill its two character slots.
 */
private object CreateMappers {
    /** A prompt image as an uploaded MV character; no asset is the empty slot. */
    fun toCharacterSlot(asset: CreateWorkspacePromptAsset?): CharacterSlot =
        if (asset == null) CharacterSlot.EMPTY else CharacterSlot(null, asset.url ?: asset.filePath, asset.label, true)
}

/**
 * Builds the custom-model picker for OpenCustomModelPicker, with every value passed as a fragment
 * argument.
 */
private object CustomModelDialogs {
    /** The custom-model sheet with the draft's model ids, aspect ratio, resolution and product. */
    fun newInstance(imageModelId: Int, videoModelId: Int, aspectRatio: String, resolution: String, product: FastCreateProduct) =
        FastCustomModelPickerSheet().apply {
            // The product goes in as its enum name, while aspect ratio and resolution go in as
            // display labels rather than enum values.
            arguments = bundleOf(
                "arg_image_model_id" to imageModelId, "arg_video_model_id" to videoModelId,
                "arg_aspect_ratio" to aspectRatio, "arg_resolution" to resolution, "arg_product" to product.name,
            )
        }
}

/** The music chip names the picked track, or offers to add one. */
private fun renderMusicChip(chip: TextView, music: MusicTrack?, trimRange: TimeRange?, addLabel: String) {
    // A missing or blank title falls back to addLabel.
    chip.text = music?.title?.takeIf { it.isNotBlank() } ?: addLabel
}

/** A persona chip is selected when it is the state's persona. */
private fun renderPersona(chip: FragmentCreateHomeBinding.PersonaBinding, persona: PhotoPersona, selected: PhotoPersona) {
    // Selection is set through View.isSelected, so the chip's state-based drawables decide its
    // look.
    chip.root.isSelected = persona == selected
}

/** The send button takes taps only when allowed; its spinner shows while submitting. */
private fun renderSubmit(button: View, progress: ProgressBar, enabled: Boolean, submitting: Boolean) {
    // enabled and submitting are independent: the photo composer passes enabled false with the
    // spinner hidden when its draft is not submittable.
    button.isEnabled = enabled
    progress.isVisible = submitting
}

/** A photo slot shows its image while it has one, with a spinner while that image uploads. */
private fun renderPhotoSlot(slot: View, imageView: ImageView, progress: ProgressBar, image: BriviRenImage?) {
    // A null image hides the slot and clears its picture, since setImageURI then gets null; the
    // spinner shows only while uploading is true.
    slot.isVisible = image != null
    imageView.setImageURI(image?.let { Uri.parse(it.uri) })
    progress.isVisible = image?.uploading == true
}
