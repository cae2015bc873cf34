/*
 * Bundles about thirty small one-argument callbacks into one class. Each instance holds a captured
 * object and an integer selector, and invoke casts both the captured object and the argument to
 * the types its branch expects before acting. Most branches forward a UI event to a store, view
 * model, dialog or nullable callback held by the captured object and return Unit. A few return a
 * computed value instead: a Boolean in branch 2, a new TabState in branch 20, and strings in
 * branches 26 and 27. The object and selector are fixed at construction, so an instance always
 * runs the same branch, and a mismatched pair fails with ClassCastException at the first cast.
 */
package com.jalderel.ai

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import coil.request.ImageRequest
import coil.size.Scale
import com.jalderel.ai.feature.auth.LoginUserIntent
import com.jalderel.ai.feature.auth.LoginViewHolder
import com.jalderel.ai.feature.create.fast.agent.DelayedInvokeRunnable
import com.jalderel.ai.feature.create.fast.agent.ExpandedComposerDialog
import com.jalderel.ai.feature.create.fast.workspace.FastMusicTrackSectionView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspacePlayerLayout
import com.jalderel.ai.feature.create.fast.workspace.ReferencePanelView
import com.jalderel.ai.feature.create.fast.workspace.VideoPlaybackController
import com.jalderel.ai.feature.create.mv.ReferenceImageDialogFragment
import com.jalderel.ai.feature.create.mv.StoryboardFrameDialogFragment
import com.jalderel.ai.feature.create.mv.VideoClipDialogFragment
import com.jalderel.ai.feature.create.mv.generation.preview.stages.ReferencesFragment
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StoryboardFragment
import com.jalderel.ai.feature.create.mv.generation.preview.stages.VideoClipsFragment
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.character.AssetSource
import com.jalderel.ai.feature.create.mvagent.character.CharacterCatalog
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerBottomSheet
import com.jalderel.ai.feature.create.mvagent.character.CharacterPreset
import com.jalderel.ai.feature.create.mvagent.character.CharacterSlot
import com.jalderel.ai.feature.create.mvagent.character.FastReferenceAssetPickerDialogFragment
import com.jalderel.ai.feature.create.mvagent.character.MyAssetsSource
import com.jalderel.ai.feature.create.mvagent.character.Preset
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerAction
import com.jalderel.ai.feature.create.mvagent.character.UploadItem
import com.jalderel.ai.feature.create.onbeat.effectinput.OnbeatEffectInputActivity
import com.jalderel.ai.feature.create.onbeat.effectinput.OnbeatEffectPickerSheet
import com.jalderel.ai.feature.create.onbeat.generation.stages.MusicMatchingFragment
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateActivity
import com.jalderel.ai.feature.create.onbeat.template.TemplateItem
import com.jalderel.ai.feature.create.onbeat.template.TemplateUserIntent
import com.jalderel.ai.feature.create.workspace.CreateOfficialPicksDialogFragment
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState
import com.jalderel.ai.feature.create.workspace.photo.BriviRenMyAssetsDialogFragment
import com.jalderel.ai.feature.home.HomeResultIntent
import com.jalderel.ai.feature.home.PlayerPool
import com.jalderel.ai.feature.home.TabState
import com.jalderel.ai.feature.inbox.InboxFragment
import com.jalderel.ai.feature.inbox.InboxUserIntent
import com.jalderel.ai.feature.profile.settings.LanguageActivity
import com.jalderel.ai.feature.profile.settings.LanguageUserIntent
import com.jalderel.ai.spec.ai.MusicSegment
import com.jalderel.ai.spec.ai.StoryboardFrame
import com.jalderel.ai.spec.discover.EffectVideo
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.reference.FastReferenceAsset
import com.jalderel.ai.spec.language.AppLanguage
import com.jalderel.ai.spec.notification.NotificationItem
import com.jalderel.ai.ui.widgets.generation.BaseGenerationActivity
import com.jalderel.ai.ui.widgets.generation.GenerationUserIntent
import com.jalderel.ai.ui.widgets.music.FastMyAudioPickerDialog
import app.di.AppModules
import kotlinx.coroutines.flow.update
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import org.koin.core.module.Module
import app.briviren.BriviRenScenePreset as ScenePreset
import app.quadavik.ui.SuccessState

/**
 * Shared one-argument callback; [kind] selects which behaviour runs against [captured].
 */
class SwitchLambda(val captured: Any?, val kind: Int) : (Any?) -> Any? {

    /**
     * Any kind not matched by 0 through 28, including negatives, falls to the final branch, which
     * treats captured as a BriviRenMyAssetsDialogFragment.
     */
    override fun invoke(input: Any?): Any? {
        return when (kind) {
            0 -> {
                // Configures the KoinApplication passed in, using the captured application as
                // Android context. Logging is silenced, and overriding is allowed so a module that
                // redefines an existing definition does not fail at startup.
                val context = captured as JalderelApplication
                val it = input as KoinApplication
                it.androidLogger(Level.NONE)
                it.androidContext(context)
                it.allowOverride(true)
                // Modules are loaded in list order; with overrides allowed, that order decides
                // which definition wins when two modules declare the same type.
                it.modules(buildList<Module> {
                    add(AppModules.taskModule)
                    add(AppModules.briviRenStoreModule)
                    add(AppModules.briviRenModule)
                    add(AppModules.feedbackModule)
                    addAll(emptyList())
                    add(AppModules.aiModule)
                })
                Unit
            }
            1 -> {
                val holder = captured as LoginViewHolder
                val value = input as String
                // Each change sends the whole current email text to the login store rather than a
                // delta.
                holder.store.send(LoginUserIntent.UpdateEmail(value))
                Unit
            }
            2 -> {
                val value = captured as CreateWorkspaceState
                val mode = input as MvAgentMode
                // Returns true only for CUSTOM mode when the workspace is not premium. For
                // example, CUSTOM with isPremium false gives true, while any other mode gives
                // false whatever the premium flag.
                mode == MvAgentMode.CUSTOM && !value.isPremium
            }
            3 -> {
                val host = captured as ExpandedComposerDialog
                val document = input as PromptDocument
                // While the dialog itself is writing the document, the change is not reported back
                // through onDocumentChanged, which avoids an echo loop. The send button state is
                // refreshed in either case.
                if (!host.updatingDocument) {
                    host.onDocumentChanged(document)
                }
                host.updateSendEnabled(document)
                Unit
            }
            4 -> {
                val playerContainer = captured as LinearLayout
                val isUntitledVisible = input as Boolean
                // GONE rather than INVISIBLE, so the hidden container gives up its space in the
                // layout.
                playerContainer.visibility = if (isUntitledVisible) View.VISIBLE else View.GONE
                Unit
            }
            5 -> {
                val view = captured as FastMusicTrackSectionView
                val it = input as Int
                // onSegmentSelected is nullable; if no listener is set, the selection is dropped
                // without effect, as in branches 6 and 8.
                view.onSegmentSelected?.invoke(it)
                Unit
            }
            6 -> {
                val view = captured as ReferencePanelView
                val it = input as Int
                view.onSelect?.invoke(it)
                Unit
            }
            7 -> {
                val controller = captured as VideoPlaybackController
                val ratio = input as Float
                // A missing player or a non-positive duration skips the seek, so an unknown
                // duration reported as negative never produces a seek.
                val exoPlayer = controller.player
                if (exoPlayer != null) {
                    val duration = exoPlayer.duration
                    if (duration > 0) {
                        // The ratio is a fraction of the clip. With a 120000 ms duration and a
                        // ratio of 0.25, the player seeks to 30000 ms, and toLong truncates any
                        // fractional part.
                        exoPlayer.seekTo((duration * ratio).toLong())
                    }
                }
                Unit
            }
            8 -> {
                val layout = captured as FastWorkspacePlayerLayout
                val it = input as Int
                layout.selectCallback?.invoke(it)
                Unit
            }
            9 -> {
                val host = captured as ReferencesFragment
                val frameIndex = input as Int
                // The index travels in the arguments Bundle so it survives fragment recreation.
                // Showing the dialog on the child fragment manager ties its lifetime to the
                // hosting fragment.
                val referenceDialog = ReferenceImageDialogFragment().apply {
                    arguments = Bundle().apply {
                        putInt("index", frameIndex)
                    }
                }
                referenceDialog.show(host.childFragmentManager, "ReferenceImageDialog")
                Unit
            }
            10 -> {
                val host = captured as StoryboardFragment
                val frameNumber = input as Int
                val storyboardState = host.viewModel.uiState.value
                // Frames are read only when storyboard is a SuccessState; in any other state the
                // list is treated as empty.
                val frames = (storyboardState.storyboard as? SuccessState<*>)?.data as List<StoryboardFrame>?
                val frame = (frames ?: emptyList()).getOrNull(frameNumber - 1)
                val frameId = frame?.id ?: "frame_$frameNumber"
                val frameDialog = StoryboardFrameDialogFragment().apply {
                    arguments = Bundle().apply {
                        putInt("index", frameNumber)
                        putString("frame_id", frameId)
                    }
                }
                frameDialog.show(host.childFragmentManager, "StoryboardFrameDialog")
                Unit
            }
            11 -> {
                val host = captured as VideoClipsFragment
                val clipNumber = input as Int
                val clips = host.viewModelLazy.value.uiState.value.clips
                // clipNumber is also 1-based: clip 1 reads index 0, and a missing clip gets the id
                // "clip_1".
                val clip = clips.getOrNull(clipNumber - 1)
                val clipId = clip?.id ?: "clip_$clipNumber"
                val clipDialog = VideoClipDialogFragment().apply {
                    arguments = Bundle().apply {
                        putInt("index", clipNumber)
                        putString("clip_id", clipId)
                    }
                }
                clipDialog.show(host.childFragmentManager, "VideoClipDialog")
                Unit
            }
            12 -> {
                val host = captured as CharacterPickerBottomSheet
                // An upload opens the system photo picker limited to images. MyAssetsSource opens
                // the asset picker for the currently active slot. A preset fills the active slot
                // directly.
                when (val item = input as AssetSource) {
                    is UploadItem -> host.pickImageLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                    MyAssetsSource.INSTANCE -> {
                        val state = host.viewModel.stateFlow.value
                        val activeSlot = state.activeSlot
                        FastReferenceAssetPickerDialogFragment().apply {
                            // The slot name goes to the asset picker, which returns it unchanged
                            // in its fragment result (branch 13), so the chosen asset can be
                            // routed back to slot A or B.
                            arguments = bundleOf(
                                "target_slot" to activeSlot.name,
                            )
                        }.show(host.childFragmentManager, "fast_reference_assets")
                    }
                    is Preset -> {
                        // An unknown preset id is ignored, and in that case nothing is reset.
                        val preset = CharacterCatalog.findCharacter(item.id)
                        if (preset != null) {
                            val viewModel = host.viewModel
                            // reset is called before the state update, so the picked slot is
                            // written onto whatever state reset leaves.
                            viewModel.reset()
                            viewModel.state.update { state ->
                                val picked = CharacterSlot(
                                    preset.id,
                                    null,
                                    preset.name,
                                    false,
                                )
                                // This when has no else branch and must cover A and B, so adding a
                                // value to CharacterPickerAction stops this from compiling until
                                // the new value is handled.
                                when (state.activeSlot) {
                                    CharacterPickerAction.A -> state.copy(slotA = picked)
                                    CharacterPickerAction.B -> state.copy(slotB = picked)
                                }
                            }
                        }
                    }
                }
                Unit
            }
            13 -> {
                val dialog = captured as FastReferenceAssetPickerDialogFragment
                val asset = input as FastReferenceAsset
                // The slot is read from this dialog's own arguments, which branch 12 sets.
                // requireArguments throws if the dialog was created without arguments.
                dialog.setFragmentResult(
                    "fast_reference_asset_result",
                    bundleOf(
                        "reference_asset_slot" to dialog.requireArguments().getString("target_slot"),
                        "reference_asset_name" to asset.name,
                        "reference_asset_url" to asset.imgUrl,
                    ),
                )
                dialog.dismiss()
                Unit
            }
            14 -> {
                val activity = captured as OnbeatEffectInputActivity
                val effect = input as EffectVideo
                // StateFlow.update retries under contention, so the lambda may run more than once;
                // it only replaces selectedEffect.
                activity.viewModel.state.update {
                    it.copy(selectedEffect = effect)
                }
                Unit
            }
            15 -> {
                val template = input as EffectVideo
                val sheet = captured as OnbeatEffectPickerSheet
                // The selection is reported before closing. dismissAllowingStateLoss lets the
                // sheet close even after the host has saved its state, at the cost of that
                // dismissal not being restored.
                sheet.onTemplateSelected?.invoke(template)
                sheet.dismissAllowingStateLoss()
                Unit
            }
            16 -> {
                val host = captured as MusicMatchingFragment
                val index = input as Int
                (host.viewModel.uiState.value.segments as? SuccessState<List<MusicSegment>>)
                    ?.data?.getOrNull(index)
                    ?.let { host.viewModel.selectSegment(it.id) }
                Unit
            }
            17 -> {
                val activity = captured as OnbeatTemplateActivity
                val it = input as String
                activity.store.send(TemplateUserIntent.SelectTemplate(it))
                Unit
            }
            18 -> {
                val template = captured as TemplateItem
                val request = input as ImageRequest.Builder
                // Every cover is requested at a fixed 360×640 with FILL scaling. The cover URL
                // serves as both the memory cache key and the placeholder key, so a cover already
                // cached under that URL can show immediately while the request loads.
                request
                    .scale(Scale.FILL)
                    .size(360, 640)
                    .memoryCacheKey(template.coverUrl)
                    .placeholderMemoryCacheKey(template.coverUrl)
                Unit
            }
            19 -> {
                val host = captured as CreateOfficialPicksDialogFragment
                val item = input as CharacterPreset
                // Stores the chosen category id and redraws the whole list, since the selected
                // look of any item may change.
                host.selectedCategory = item.id
                host._binding!!.recyclerView.adapter?.notifyDataSetChanged()
                Unit
            }
            20 -> {
                val result = captured as HomeResultIntent.FeedLoaded
                val old = input as TabState
                // Builds the next feed page by dropping incoming items whose id is already
                // present. For example, old ids {1,2} with incoming {2,3} append only 3, giving
                // {1,2,3}.
                val existingIds = old.items.mapTo(HashSet()) { it.id }
                val deduped = result.items.filter { item -> item.id !in existingIds }
                // If items were already present and the whole page was duplicates, hasMore is
                // forced to false so paging stops. An empty first load keeps the hasMore value
                // from the result.
                val exhausted = old.items.isNotEmpty() && deduped.isEmpty()
                old.copy(
                    items = old.items + deduped,
                    cursor = result.cursor,
                    hasMore = if (exhausted) false else result.hasMore,
                    isLoading = false,
                    error = null,
                )
            }
            21 -> {
                val pool = captured as PlayerPool
                val action = input as () -> Unit
                // The action is posted to the pool's main handler rather than run inline, so it
                // executes later on the handler's thread and not inside the caller's stack.
                pool.mainHandler.post(DelayedInvokeRunnable(2, action))
                Unit
            }
            22 -> {
                val host = captured as InboxFragment
                val notification = input as NotificationItem
                host.store.send(InboxUserIntent.ClickNotification(notification))
                Unit
            }
            23 -> {
                val host = captured as LanguageActivity
                val language = input as AppLanguage
                val viewModel = host.viewModel
                viewModel.send(LanguageUserIntent.SelectLanguage(language))
                Unit
            }
            24 -> {
                val it = input as Int
                (captured as BaseGenerationActivity).store.send(GenerationUserIntent.GoToStage(it))
                Unit
            }
            25 -> {
                val track = input as FastMusicTrack
                val dialog = captured as FastMyAudioPickerDialog
                // musicRepository is a nullable callback; the dialog closes whether or not one is
                // set.
                dialog.musicRepository?.invoke(track)
                dialog.dismiss()
                Unit
            }
            // Renders one element of a collection's string form. The collection itself prints as
            // "(this Collection)", so a collection that contains itself does not recurse forever.
            26 -> if (input === captured) "(this Collection)" else input.toString()
            // Builds one map entry's string form. Key and value are each compared by identity with
            // the map, giving for example "(this Map)=5" when the key is the map itself.
            27 -> buildString { val it = input as Map.Entry<*, *>; append(if (it.key === captured) "(this Map)" else it.key).append('=').append(if (it.value === captured) "(this Map)" else it.value) }
            28 -> {
                (captured as ArrayList<String>).add(input as String)
                Unit
            }
            else -> {
                val dialog = captured as BriviRenMyAssetsDialogFragment
                val preset = input as ScenePreset
                // Only the scene id reaches the adapter; if no adapter is attached, the selection
                // is ignored.
                dialog.adapter?.updateSelection(preset.scene.sceneId)
                Unit
            }
        }
    }
}
