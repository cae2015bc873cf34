/*
 * Renders state and handles one-off events for many unrelated screens from a single FlowCollector:
 * each emitted value is cast according to kind and pushed into the receiver's views, stores,
 * players or adapters. The caller fixes kind and receiver at construction and collects a flow
 * whose element type matches that branch. Several branches rebuild dynamic children from scratch,
 * or compare against values cached on the receiver (current video URL, selected stage index, bound
 * player, adapter ids) and act only on a change, so re-emitting the same state does little work.
 * Work runs on the collecting coroutine, except a delayed sheet dismissal and a waveform load that
 * are launched into other scopes.
 */
package androidx.slidingpanelayout.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import badge.InboxBadge
import callback.PanelCallbacks
import coil.Coil
import coil.request.ImageRequest
import coil.util.CoilUtils
import com.jalderel.ai.ClickRouter
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.cache.CardPlayerState.Failed as FailedState
import com.jalderel.ai.cache.CardPlayerState as HomePlayState
import com.jalderel.ai.cache.CardPlayerState.None as NoneState
import com.jalderel.ai.cache.CardPlayerState.Ready as ReadyState
import com.jalderel.ai.cache.CardPlayerState.Loading as StoppedState
import com.jalderel.ai.cache.CardPlayerState.Suppressed as SuppressedState
import com.jalderel.ai.feature.auth.DialogCallbacks
import com.jalderel.ai.feature.auth.LoginBottomSheet
import com.jalderel.ai.feature.create.fast.workspace.WorkspaceClickHandler
import com.jalderel.ai.feature.create.musiccover.AspectRatio
import com.jalderel.ai.feature.create.musiccover.CoverMode
import com.jalderel.ai.feature.create.musiccover.CoverResolution
import com.jalderel.ai.feature.create.musiccover.CoverVisibility
import com.jalderel.ai.feature.create.musiccover.MusicCoverParamsActivity
import com.jalderel.ai.feature.create.musiccover.MusicCoverParamsState
import com.jalderel.ai.feature.create.mv.StoryboardFrameDialogFragment
import com.jalderel.ai.feature.create.mv.generation.preview.stages.CreativeBriefFragment
import com.jalderel.ai.feature.create.mv.generation.preview.stages.InputAnalysisFragment
import com.jalderel.ai.feature.create.mv.generation.preview.stages.MusicAnalysisFragment
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StoryboardFragment
import com.jalderel.ai.feature.create.mv.generation.preview.stages.StyleFrameworkFragment
import com.jalderel.ai.feature.create.mvagent.character.FastReferenceAssetPickerDialogFragment
import com.jalderel.ai.feature.create.mvagent.character.FastReferenceAssetPickerState
import com.jalderel.ai.feature.create.onbeat.generation.GenerationTab
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatChatFragment
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatPreviewHostFragment
import com.jalderel.ai.feature.create.onbeat.generation.stages.GenerateMaterialsFragment
import com.jalderel.ai.feature.create.onbeat.generation.stages.MusicMatchingFragment
import com.jalderel.ai.feature.create.onbeat.generation.stages.OnbeatPostProdFragment
import com.jalderel.ai.feature.create.onbeat.generation.stages.SegmentOption
import com.jalderel.ai.feature.create.onbeat.params.OnbeatParamsActivity
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateHolder
import com.jalderel.ai.feature.create.v2m.V2mChooseVideoActivity
import com.jalderel.ai.feature.create.v2m.V2mTrimEffect
import com.jalderel.ai.feature.detail.WorkDetailActivity
import com.jalderel.ai.feature.detail.WorkDetailState
import com.jalderel.ai.feature.detail.WorkDetailUserIntent
import com.jalderel.ai.feature.inbox.InboxFragment
import com.jalderel.ai.feature.inbox.InboxUserIntent
import com.jalderel.ai.feature.profile.pricing.PricingDetailFragment
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.agent.preview.CreativeBriefData
import com.jalderel.ai.spec.agent.preview.InputAnalysisData
import com.jalderel.ai.spec.agent.preview.MusicAnalysisData
import com.jalderel.ai.spec.agent.preview.StyleFrameworkData
import com.jalderel.ai.spec.ai.MusicSegment
import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.spec.session.Session
import com.jalderel.ai.ui.widgets.download.DownloadActionListener
import com.jalderel.ai.ui.widgets.download.DownloadProgressSheet
import com.jalderel.ai.ui.widgets.music.BottomMode
import com.jalderel.ai.ui.widgets.music.ListSection
import com.jalderel.ai.ui.widgets.music.MusicPickerCallback
import com.jalderel.ai.ui.widgets.music.MusicPickerClickAction
import com.jalderel.ai.ui.widgets.music.MusicPickerDeferredRunnable
import com.jalderel.ai.ui.widgets.music.MusicPickerFragment
import com.jalderel.ai.ui.widgets.music.MusicPickerState
import com.jalderel.ai.ui.widgets.music.MusicPickerUserIntent
import com.jalderel.ai.ui.widgets.music.MusicPickerClickListener2
import com.jalderel.ai.ui.widgets.music.MusicUiStyles
import com.jalderel.ai.ui.widgets.music.PanelMode
import com.jalderel.ai.ui.widgets.music.RequestKey
import com.jalderel.ai.ui.widgets.music.TouchDelegateHelper
import com.jalderel.ai.ui.widgets.music.UploadPhase
import com.jalderel.ai.ui.widgets.music.WaveformPanelState
import app.chat.items.ChatGenerateState
import compat.ColorResolver
import app.tasks.DownloadItem
import app.tasks.DownloadStatus
import androidx.media3.common.MediaItem
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.quadavik.ui.ClipSelectionState
import network.NetworkStatus
import app.shared.SharedHelpers
import app.quadavik.ui.ClipSelectionState.Empty as LoadingSegments
import app.quadavik.ui.SuccessState as ReadySegments
import app.quadavik.ui.SegmentDisplayItem
import uploadstate.UploadViews

/**
 * One collector serves many screens. kind picks the branch, and receiver must be the object that branch
 * casts to, otherwise emit throws ClassCastException.
 */
class ScreenStateCollector(
    @JvmField val receiver: Any,
    @JvmField val kind: Int,
) : FlowCollector<Any?> {
    /**
     * Dispatches on kind alone; value is only expected to have the type its branch casts it to.
     * Kinds 2, 3 and 5 never read value, so each emission acts as a trigger. Any kind without its
     * own branch, including 0 and negatives, reaches the music picker branch at the end.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            1 -> {
                // Only the CONNECTED status reaches billing; every other status is dropped, so
                // each CONNECTED emission calls onNetworkAvailable once.
                if (value as NetworkStatus == NetworkStatus.CONNECTED) {
                    (receiver as JalderelApplication).billingService.onNetworkAvailable()
                }
            }
            // The emitted value is not read; each emission means new inbox content. When the inbox
            // fragment is current, its store refreshes; otherwise the shared unread badge counter
            // goes up by one.
            2 -> {
                (receiver as MainActivity).let { act ->
                    (act.currentFragment as? InboxFragment)?.store?.send(InboxUserIntent.Refresh)
                    if (act.currentFragment !is InboxFragment) {
                        // update applies the increment atomically on the state flow, so three
                        // emissions while another fragment is showing raise the count by exactly
                        // 3.
                        InboxBadge.unreadCount.update { it + 1 }
                    }
                }
            }
            // Each emission flushes the actions queued while the user was a guest; the value is
            // ignored.
            3 -> {
                (receiver as LoginBottomSheet).flushPendingGuestActions()
            }
            4 -> { // MusicCover
                // Each option group is a row of pills: the pill whose option equals the state
                // value is passed true and every other pill in the group is passed false, so a
                // previously selected pill is switched off on the next emission.
                val state = value as MusicCoverParamsState
                val act = receiver as MusicCoverParamsActivity
                act.binding.tvMusicInfo.text = "Stargazing   00:15"
                act.setPill(act.binding.pillRatio169, state.aspectRatio == AspectRatio.R_16_9)
                act.setPill(act.binding.pillRatio43, state.aspectRatio == AspectRatio.R_4_3)
                act.setPill(act.binding.pillRatio11, state.aspectRatio == AspectRatio.R_1_1)
                act.setPill(act.binding.pillRatio34, state.aspectRatio == AspectRatio.R_3_4)
                act.setPill(act.binding.pillRatio916, state.aspectRatio == AspectRatio.R_9_16)
                act.setPill(act.binding.pillRes720, state.resolution == CoverResolution.P_720)
                act.setPill(act.binding.pillRes1080, state.resolution == CoverResolution.P_1080)
                act.setPill(act.binding.tglVisPublic, state.visibility == CoverVisibility.PUBLIC)
                act.setPill(act.binding.tglVisPrivate, state.visibility == CoverVisibility.PRIVATE)
                act.setPill(act.binding.tglModeAuto, state.mode == CoverMode.AUTO)
                act.setPill(act.binding.tglModeManual, state.mode == CoverMode.MANUAL)
                // The watermark switch is drawn by swapping its background drawable between the on
                // and unselected pill drawables rather than by a checked state.
                act.binding.coverSwitch.background = ColorResolver.getDrawable(
                    act, if (state.removeWatermark) R.drawable.bg_cover_switch_on else R.drawable.bg_cover_pill_unselected
                )
            }
            5 -> { // Storyboard
                (receiver as StoryboardFrameDialogFragment).updateThumbIcons()
            }
            6 -> { // CreativeBrief
                // Null data means the brief has not arrived yet; the branch then shows the waiting
                // text in the summary, blanks every other field and leaves every container empty.
                val data = value as CreativeBriefData?
                val frag = receiver as CreativeBriefFragment
                val spine = data?.runtimeBriefSpine
                // Summary precedence: a non-blank coreDrive wins; otherwise the waiting string
                // appears only when the whole spine is missing. A spine whose coreDrive is blank,
                // such as a single space, shows an empty string.
                frag.binding!!.tvSummary.text =
                    spine?.coreDrive?.takeIf { it.isNotBlank() } ?: frag.getString(R.string.creative_brief_waiting).takeIf { spine == null } ?: ""
                frag.binding!!.tvSubtitle.text = spine?.moviePremise ?: ""

                // Containers are emptied before rebuilding so a new emission replaces its
                // children; without removeAllViews each state update would append a second copy of
                // every bullet.
                frag.binding!!.cardRisk.removeAllViews()
                spine?.movementOutline?.forEachIndexed { i, line ->
                    frag.binding!!.cardRisk.addView(TextView(frag.requireContext()).apply {
                        text = "\u2022 $line"; textSize = 12f
                        setTextColor(resources.getColor(R.color.mv_wizard_text_body, null))
                        // Adds 1dp of extra line spacing, converted to pixels through the display
                        // density, with the spacing multiplier left at 1.
                        setLineSpacing(1f * resources.displayMetrics.density, 1f)
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Only rows after the first
                        // get a 6dp top gap; on a 3.0 density screen that is 18px.
                        layoutParams = ViewGroup.MarginLayoutParams(-1, -2).apply {
                            if (i > 0) topMargin = (6 * resources.displayMetrics.density).toInt()
                        }
                    })
                }

                // Entity carriers are laid out as 24dp-high pills with 8dp horizontal padding; the
                // 6dp start margin on every pill but the first spaces them apart without a leading
                // gap.
                frag.binding!!.cardIntent.removeAllViews()
                spine?.entityCarriers?.forEachIndexed { i, carrier ->
                    frag.binding!!.cardIntent.addView(TextView(frag.requireContext()).apply {
                        text = carrier; textSize = 11f
                        setTextColor(resources.getColor(R.color.mv_wizard_text_subtitle, null))
                        setBackgroundResource(R.drawable.bg_mv_pill_neutral)
                        setPadding((8 * resources.displayMetrics.density).toInt(), 0, (8 * resources.displayMetrics.density).toInt(), 0)
                        gravity = Gravity.CENTER_VERTICAL
                        layoutParams = ViewGroup.MarginLayoutParams(-2, (24 * resources.displayMetrics.density).toInt()).apply {
                            if (i > 0) marginStart = (6 * resources.displayMetrics.density).toInt()
                        }
                    })
                }

                frag.binding!!.tvDetail.text = spine?.aestheticLane ?: ""

                // Visual anchors use the same pill styling and spacing as the entity carriers
                // above.
                frag.binding!!.pointsContainer.removeAllViews()
                spine?.visualAnchors?.forEachIndexed { i, anchor ->
                    frag.binding!!.pointsContainer.addView(TextView(frag.requireContext()).apply {
                        text = anchor; textSize = 11f
                        setTextColor(resources.getColor(R.color.mv_wizard_text_subtitle, null))
                        setBackgroundResource(R.drawable.bg_mv_pill_neutral)
                        setPadding((8 * resources.displayMetrics.density).toInt(), 0, (8 * resources.displayMetrics.density).toInt(), 0)
                        gravity = Gravity.CENTER_VERTICAL
                        layoutParams = ViewGroup.MarginLayoutParams(-2, (24 * resources.displayMetrics.density).toInt()).apply {
                            if (i > 0) marginStart = (6 * resources.displayMetrics.density).toInt()
                        }
                    })
                }
            }
            7 -> { // InputAnalysis
                @Suppress("UNCHECKED_CAST")
                val pair = value as Pair<String?, InputAnalysisData?>
                val analysis = pair.second
                val frag = receiver as InputAnalysisFragment
                // A blank or missing reviewSummary falls back to the waiting string whether or not
                // the analysis itself is null, unlike the creative brief branch.
                frag.binding!!.tvSummary.text = analysis?.reviewSummary?.takeIf { it.isNotBlank() }
                    ?: frag.getString(R.string.input_analysis_waiting)
                frag.binding!!.tvSubtitle.text = pair.first

                frag.binding!!.pointsContainer.removeAllViews()
                analysis?.reviewKeyPoints?.forEachIndexed { i, point ->
                    frag.binding!!.pointsContainer.addView(TextView(frag.requireContext()).apply {
                        text = "\u2022 $point"; textSize = 12f
                        setTextColor(resources.getColor(R.color.mv_wizard_text_subtitle, null))
                        // The first point keeps its default layout params; only later points get
                        // params that carry the 6dp top margin.
                        if (i > 0) layoutParams = ViewGroup.MarginLayoutParams(-1, -2).apply {
                            topMargin = (6 * resources.displayMetrics.density).toInt()
                        }
                    })
                }

                // Suggestions become one text block with a bullet before each and one per line;
                // two suggestions A and B give two bulleted lines. A missing list gives an empty
                // string.
                frag.binding!!.tvDetail.text = analysis?.reviewSuggestions?.joinToString("\n") { "\u2022 $it" } ?: ""
                // The intent and risk cards are hidden on every emission for this stage.
                frag.binding!!.cardIntent.visibility = View.GONE
                frag.binding!!.cardRisk.visibility = View.GONE
            }
            8 -> { // MusicAnalysis
                val analysis = value as MusicAnalysisData?
                val frag = receiver as MusicAnalysisFragment
                // Genre pills are rebuilt from scratch on each emission, using the same 24dp pill
                // styling as the creative brief.
                frag.binding!!.genreContainer.removeAllViews()
                val deep = analysis?.deepAnalysis
                deep?.globalMusicIdentity?.genreTags?.forEachIndexed { i, tag ->
                    frag.binding!!.genreContainer.addView(TextView(frag.requireContext()).apply {
                        text = tag; textSize = 11f
                        setTextColor(resources.getColor(R.color.mv_wizard_text_subtitle, null))
                        setBackgroundResource(R.drawable.bg_mv_pill_neutral)
                        setPadding((8 * resources.displayMetrics.density).toInt(), 0, (8 * resources.displayMetrics.density).toInt(), 0)
                        gravity = Gravity.CENTER_VERTICAL
                        layoutParams = ViewGroup.MarginLayoutParams(-2, (24 * resources.displayMetrics.density).toInt()).apply {
                            if (i > 0) marginStart = (6 * resources.displayMetrics.density).toInt()
                        }
                    })
                }
                val bpm = analysis?.musicInfo?.bpm
                // A positive bpm prints with one decimal, so 128 becomes "128.0 BPM". A zero,
                // negative or missing bpm shows the waiting string only when the analysis is null,
                // otherwise an empty string.
                frag.binding!!.tvBpm.text = bpm?.takeIf { it > 0 }?.let { "%.1f BPM".format(it) }
                    ?: if (analysis == null) frag.getString(R.string.music_analysis_waiting) else ""
                frag.binding!!.blockProduction.visibility = View.GONE
                frag.binding!!.blockDynamic.visibility = View.GONE
                frag.binding!!.tvVocalCharacter.text = deep?.lipsyncAnalysis?.vocalCharacter ?: ""

                // Pacing entries are indexed by segment id so each segment row can pick up its
                // energy and pace. associateBy keeps the last entry for a repeated id, and a
                // segment with no pacing entry gets null for both values.
                val pacingMap = analysis?.pacingPlan?.pacingPlan?.associateBy { it.segmentId }
                frag.segmentAdapter.submitList(analysis?.segmentationResult?.segments?.map { seg ->
                    val p = pacingMap?.get(seg.segmentId)
                    SegmentDisplayItem(seg.segmentId, seg.segmentLabel, seg.startTime, seg.endTime, p?.energyScore, p?.paceCategory)
                } ?: emptyList())
                // The pacing section shows only when the pacing list exists and has at least one
                // entry; the adapter still receives an empty list in that case, so stale rows are
                // cleared.
                frag.binding!!.sectionPacing.visibility = if (analysis?.pacingPlan?.pacingPlan.isNullOrEmpty()) View.GONE else View.VISIBLE
                frag.pacingAdapter.submitList(analysis?.pacingPlan?.pacingPlan ?: emptyList())
            }
            9 -> { // ShowSubmitFailed
                // Each emission is one failure event and shows one short toast; the value is not
                // read.
                Toast.makeText((receiver as StoryboardFragment).requireContext(), R.string.mv_submit_failed, Toast.LENGTH_SHORT).show()
            }
            10 -> { // StyleFramework
                val data = value as StyleFrameworkData?
                val frag = receiver as StyleFrameworkFragment
                // The prompt prefix falls back to the section title when it is missing or blank,
                // even after data has arrived.
                frag.binding!!.tvPromptPrefix.text = data?.userPromptPrefix?.takeIf { it.isNotBlank() }
                    ?: frag.getString(R.string.style_framework_desc_title)
                // The style block follows the same rule as the brief summary: the waiting text
                // only when data is null, and empty when data exists but the block is blank.
                frag.binding!!.tvStyleBlock.text = data?.commonStyleBlock?.takeIf { it.isNotBlank() }
                    ?: frag.getString(R.string.style_framework_waiting).takeIf { data == null } ?: ""
                frag.binding!!.tvArtisticFramework.text = data?.artisticFramework ?: ""
                frag.binding!!.tvFidelitySummary.text = data?.referenceFidelityContract?.summary ?: ""
            }
            11 -> { // LoginState
                val session = value as Session
                // Acts only when the logged-in flag differs from the picker's current state;
                // repeated sessions with the same flag do nothing.
                val vm = (receiver as FastReferenceAssetPickerDialogFragment).viewModel
                val isAuthenticated = session.isLoggedIn
                if (vm.stateFlow.value.isAuthenticated != isAuthenticated) {
                    // The running load is cancelled and cleared first, so results fetched under
                    // the previous login status are not applied to the reset state.
                    vm.loadJob?.cancel()
                    vm.loadJob = null
                    // The state is replaced wholesale, which discards any assets and selections
                    // loaded before the change.
                    vm.stateFlow.value = FastReferenceAssetPickerState(isAuthenticated = isAuthenticated)
                    // Only a change to logged in starts a fresh load; logging out leaves the
                    // reset, empty state.
                    if (isAuthenticated && vm.stateFlow.value.isAuthenticated) {
                        vm.loadAssets(null, false)
                    }
                }
            }
            12 -> { // BinderItems
                // The list is cast without checking its element types and is wrapped in a new
                // ChatGenerateState on every emission.
                @Suppress("UNCHECKED_CAST")
                val items = value as List<Nothing>
                (receiver as OnbeatChatFragment).binder.submit(ChatGenerateState(items))
            }
            13 -> { // StageSwitch
                // Any Number is accepted and truncated to Int.
                val idx = (value as Number).toInt()
                val frag = receiver as OnbeatPreviewHostFragment
                // The guard on the cached index keeps the current stage fragment, and its state,
                // when the same index is emitted again.
                if (idx != frag.selectedIndex) {
                    frag.selectedIndex = idx
                    // Indexes outside 0..2 fall back to the music matching stage, but
                    // selectedIndex still stores the raw value. Emitting 7 shows matching with
                    // selectedIndex 7, so a later 0 replaces it with a new matching fragment.
                    val stage = when (idx) {
                        // Each stage receives its position through the stage_index argument.
                        0 -> MusicMatchingFragment().apply { arguments = Bundle().apply { putInt("stage_index", 0) } }
                        1 -> GenerateMaterialsFragment().apply { arguments = Bundle().apply { putInt("stage_index", 1) } }
                        2 -> OnbeatPostProdFragment().apply { arguments = Bundle().apply { putInt("stage_index", 2) } }
                        else -> MusicMatchingFragment().apply { arguments = Bundle().apply { putInt("stage_index", 0) } }
                    }
                    // replace removes whatever stage occupies stageContainer, so one stage
                    // fragment is attached there at a time.
                    frag.childFragmentManager.commit {
                        replace(R.id.stageContainer, stage, null)
                    }
                }
            }
            14 -> { // MusicSegments
                // The pair carries the segment load state and the selected segment id, which is
                // null before anything is selected.
                val (segState, selectedId) = value as Pair<ClipSelectionState<List<MusicSegment>>, String?>
                val frag = receiver as MusicMatchingFragment
                when (segState) {
                    is ReadySegments -> {
                        frag.binding!!.progressBar.visibility = View.GONE
                        frag.binding!!.rvSegments.visibility = View.VISIBLE
                        @Suppress("UNCHECKED_CAST")
                        val segs = segState.data
                        // With no selection yet, the first segment's id is sent to the store.
                        // activeId below falls back to that same first id, so this render already
                        // highlights it without waiting for the store to emit again.
                        if (selectedId == null && segs.isNotEmpty()) {
                            frag.store().send(segs[0].id)
                        }
                        val activeId = selectedId ?: segs.firstOrNull()?.id
                        // Options are labelled by position and show the duration as
                        // minutes:seconds. For durationMs 75000, 75000/1000/60 is 1 and 75 % 60 is
                        // 15, giving "1:15"; integer division drops the milliseconds.
                        val segments = segs.mapIndexed { i, seg ->
                            SegmentOption(
                                i,
                                "Segment ${i + 1}",
                                "${seg.durationMs / 1000 / 60}:%02d".format(seg.durationMs / 1000 % 60),
                                seg.id == activeId,
                            )
                        }
                        frag.segmentAdapter.submit(segments)
                        // Playback uses the active segment, or the first segment when no segment
                        // has the active id.
                        val playableVideo = segs.find { it.id == activeId } ?: segs.firstOrNull()
                        val videoUrl = playableVideo?.videoUrl?.takeIf { it.isNotBlank() }
                        // Compared with frag.currentVideo so the player is reset only when the URL
                        // changes; re-emitting the same state does not restart playback. A blank
                        // URL is ignored and the previous video keeps playing.
                        if (videoUrl != null && videoUrl != frag.currentVideo) {
                            // Stop, clear, set, prepare and play-when-ready swap the media item
                            // and start playback once it is buffered; each call is skipped when
                            // the player is null.
                            frag.store().player.let { player ->
                                player?.stop()
                                player?.clearMediaItems()
                                player?.setMediaItem(MediaItem.fromUri(videoUrl))
                                player?.prepare()
                                player?.setPlayWhenReady(true)
                            }
                            frag.currentVideo = videoUrl
                        }
                    }
                    is LoadingSegments -> {
                        // While loading, the spinner replaces the segment list.
                        frag.binding!!.progressBar.visibility = View.VISIBLE
                        frag.binding!!.rvSegments.visibility = View.GONE
                    }
                    else -> {
                        // Any state other than ready or loading hides both the spinner and the
                        // list.
                        frag.binding!!.progressBar.visibility = View.GONE
                        frag.binding!!.rvSegments.visibility = View.GONE
                    }
                }
            }
            15 -> { // ParamsTab
                val tab = value as GenerationTab
                val act = receiver as OnbeatParamsActivity
                // Tabs map to ViewPager pages: Chat is page 0 and Preview is page 1. The when
                // covers both tabs, so every tab has a page.
                val tabIndex = when (tab) {
                    GenerationTab.Chat -> 0
                    GenerationTab.Preview -> 1
                }
                // The page is changed without animation and only when it differs, while selectTab
                // runs on every emission to keep the tab header in step.
                if (act.binding.viewPager.currentItem != tabIndex) {
                    act.binding.viewPager.setCurrentItem(tabIndex, false)
                }
                act.selectTab(tabIndex)
            }
            16 -> { // TexturePreview
                // Maps the card's play state onto the holder's TextureView: Ready binds and shows
                // it, and every other state unbinds and hides it.
                val playState = value as HomePlayState
                val holder = receiver as OnbeatTemplateHolder
                val textureView = holder.binding.textureView
                when (playState) {
                    is ReadyState -> {
                        val player = playState.handle.player
                        // Identity comparison: when a different player instance arrives, the
                        // surface bound for the old player is released before the new one is
                        // recorded.
                        if (holder.boundPlayer !== player) {
                            holder.releaseSurface()
                            holder.boundPlayer = player
                        }
                        // attachSurface runs on every Ready emission, including repeated ones for
                        // the same player.
                        holder.attachSurface()
                        // Fades in over 120 ms only when the view is not fully opaque, so repeated
                        // Ready states do not restart the animation.
                        if (textureView.alpha < 1f) {
                            textureView.animate().alpha(1f).setDuration(120L).start()
                        }
                    }
                    is SuppressedState -> {
                        // A pending fade is cancelled before alpha is forced to 0; otherwise a
                        // running fade-in would finish and make the view visible again.
                        holder.releaseSurface()
                        holder.boundPlayer = null
                        textureView.animate().cancel()
                        textureView.alpha = 0f
                    }
                    is StoppedState, NoneState, is FailedState -> {
                        // Loading, None and Failed are handled exactly like Suppressed: the
                        // surface is released, the player reference dropped and the view hidden.
                        holder.releaseSurface()
                        holder.boundPlayer = null
                        textureView.animate().cancel()
                        textureView.alpha = 0f
                    }
                }
            }
            17 -> { // TrimSideEffects
                // Only Dismiss and ConfirmAndReturn finish the activity; every other side effect
                // is ignored by this branch.
                val effect = value as SideEffect
                when (effect) {
                    is V2mTrimEffect.Dismiss, is V2mTrimEffect.ConfirmAndReturn -> (receiver as V2mChooseVideoActivity).finish()
                }
            }
            18 -> { // WorkDetailState_collector
                val state = value as WorkDetailState
                val act = receiver as WorkDetailActivity
                // Title, type, prompt and video refresh only once the detail has loaded; the like,
                // download and message handling below runs for every state, including before the
                // detail arrives.
                val detail = state.detail
                if (detail != null) {
                    act.binding.tvTitle.text = detail.name
                    act.binding.tvCreateType.text = state.createType
                    // Onbeat works are detected by substring, so any createType containing
                    // "onbeat" shows the header and the parameter row.
                    val isOnbeat = state.createType.contains("onbeat")
                    val vis = if (isOnbeat) View.VISIBLE else View.GONE
                    act.binding.onbeatHeader.visibility = vis
                    act.binding.onbeatParamsRow.visibility = vis
                    if (isOnbeat) {
                        // An empty prompt shows "--", and the three parameter slots are always set
                        // to "--" here.
                        act.binding.tvPrompt.text = detail.prompt.ifEmpty { "--" }
                        act.binding.tvParamFirst.text = "--"
                        act.binding.tvParamSecond.text = "--"
                        act.binding.tvParamThird.text = "--"
                    }
                    // The video reloads only for a new, non-empty URL, and videoReady is reset to
                    // false for the new item. With a null player only the cached URL and the flag
                    // change.
                    if (act.currentVideoUrl != detail.videoUrl && detail.videoUrl.isNotEmpty()) {
                        act.currentVideoUrl = detail.videoUrl
                        act.videoReady = false
                        act.player?.setMediaItem(MediaItem.fromUri(detail.videoUrl))
                        act.player?.prepare()
                    }
                }
                act.binding.btnLike.isSelected = state.isLiked
                act.binding.btnDownload.isEnabled = !state.isDownloading
                // While downloading, the button is disabled and drawn at 40% opacity.
                act.binding.btnDownload.alpha = if (state.isDownloading) 0.4f else 1f
                // Each message is shown and then acknowledged with ToastDismissed. A state that
                // carries both an error and a toast message shows two toasts and sends two
                // acknowledgements.
                state.errorMessage?.let { msg ->
                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show()
                    act.store().send(WorkDetailUserIntent.ToastDismissed)
                }
                state.toastMessage?.let { msg ->
                    Toast.makeText(act, msg, Toast.LENGTH_SHORT).show()
                    act.store().send(WorkDetailUserIntent.ToastDismissed)
                }
            }
            19 -> { // Pricing
                // The Boolean is forwarded unchanged to updatePricingViews.
                val pricing = value as Boolean
                (receiver as PricingDetailFragment).updatePricingViews(pricing)
            }
            20 -> { // DownloadProgress
                val frag = receiver as DownloadProgressSheet
                // value is a map of download items keyed by task id, and this sheet reads only its
                // own entry. A missing entry dismisses the sheet, allowing state loss so the
                // dismissal also works after the state has been saved.
                val item = (value as Map<*, *>)[frag.taskId] as DownloadItem?
                if (item == null) {
                    frag.dismissAllowingStateLoss()
                } else {
                    val root = frag.rootView
                    // Views are updated only while the sheet has a root view; an emission without
                    // one is skipped.
                    root?.let {
                        val status = item.status
                        val progress = item.progress
                        val destination = item.destination
                        // The user cannot dismiss the sheet while the file is exporting; every
                        // other status allows cancellation.
                        frag.isCancelable = status != DownloadStatus.EXPORTING
                        val subtitle = it.findViewById<TextView>(R.id.downloadSubtitle)
                        val statusText = it.findViewById<TextView>(R.id.downloadStatus)
                        val percent = it.findViewById<TextView>(R.id.downloadPercent)
                        val progressBar = it.findViewById<android.widget.ProgressBar>(R.id.downloadProgress)
                        val destinationText = it.findViewById<TextView>(R.id.downloadDestination)
                        val error = it.findViewById<View>(R.id.downloadErrorContainer)
                        val errorText = it.findViewById<TextView>(R.id.downloadError)
                        val primary = it.findViewById<TextView>(R.id.downloadPrimaryAction)
                        val cancel = it.findViewById<TextView>(R.id.downloadCancelAction)

                        // Any destination other than FILES is presented with the gallery texts.
                        subtitle.setText(
                            if (destination == DownloadDestination.FILES) R.string.download_sheet_save_to_files
                            else R.string.download_sheet_save_to_gallery
                        )
                        destinationText.setText(
                            if (destination == DownloadDestination.FILES) R.string.download_sheet_files_destination
                            else R.string.download_sheet_gallery_destination
                        )

                        // The bar and the percent are visible only while queued or downloading,
                        // though their values are written for every status; progress 42 sets the
                        // bar to 42 and formats 42 into the percent label.
                        val showProgress = status == DownloadStatus.QUEUED || status == DownloadStatus.DOWNLOADING
                        progressBar.visibility = if (showProgress) View.VISIBLE else View.GONE
                        percent.visibility = if (showProgress) View.VISIBLE else View.GONE
                        progressBar.progress = progress
                        percent.text = frag.getString(R.string.download_sheet_percent, progress)
                        // The when covers all seven statuses, and QUEUED and EXPORTING share the
                        // preparing label.
                        statusText.setText(
                            when (status) {
                                DownloadStatus.QUEUED, DownloadStatus.EXPORTING -> R.string.download_sheet_preparing
                                DownloadStatus.DOWNLOADING -> R.string.download_sheet_downloading
                                DownloadStatus.READY_TO_SAVE -> R.string.download_sheet_ready_to_save
                                DownloadStatus.SAVED -> R.string.download_sheet_saved
                                DownloadStatus.FAILED -> R.string.download_sheet_failed
                                DownloadStatus.CANCELLED -> R.string.download_sheet_cancelled
                            }
                        )

                        val failureMessage = item.error
                        // The error area shows only for a non-blank error; its text is set either
                        // way, to empty when there is none.
                        error.visibility = if (!failureMessage.isNullOrBlank()) View.VISIBLE else View.GONE
                        errorText.text = failureMessage.orEmpty()

                        // Each status sets the visibility of both buttons and gives every visible
                        // button a label and a click handler, so no visible button keeps the
                        // listener of an earlier status.
                        when (status) {
                            // Queued and downloading both offer only a cancel button, with action
                            // code 0.
                            DownloadStatus.QUEUED -> {
                                primary.visibility = View.GONE
                                cancel.visibility = View.VISIBLE
                                cancel.setText(R.string.action_cancel)
                                cancel.setOnClickListener(DownloadActionListener(frag, 0))
                            }
                            DownloadStatus.DOWNLOADING -> {
                                primary.visibility = View.GONE
                                cancel.visibility = View.VISIBLE
                                cancel.setText(R.string.action_cancel)
                                cancel.setOnClickListener(DownloadActionListener(frag, 0))
                            }
                            DownloadStatus.READY_TO_SAVE -> {
                                primary.visibility = View.VISIBLE
                                primary.setText(R.string.download_sheet_choose_location)
                                // The primary button routes the item to ClickRouter to choose a
                                // save location; close uses action code 1.
                                primary.setOnClickListener(ClickRouter(18, frag, item))
                                cancel.visibility = View.VISIBLE
                                cancel.setText(R.string.download_sheet_close)
                                cancel.setOnClickListener(DownloadActionListener(frag, 1))
                                // exporterLaunched limits the automatic save prompt to one launch
                                // per sheet, even when this status is emitted many times. The flag
                                // is set even when the temp path is blank, and then no prompt is
                                // launched; the launcher gets the file name and a null second
                                // argument.
                                if (!frag.exporterLaunched) {
                                    frag.exporterLaunched = true
                                    if (!item.tempFilePath.isNullOrBlank()) {
                                        frag.saveLauncher.launch(item.fileName, null)
                                    }
                                }
                            }
                            // While exporting no action is offered, in step with the
                            // non-cancelable state set above.
                            DownloadStatus.EXPORTING -> {
                                primary.visibility = View.GONE
                                cancel.visibility = View.GONE
                            }
                            // Saved and cancelled share a single done button with action code 4.
                            DownloadStatus.SAVED, DownloadStatus.CANCELLED -> {
                                primary.visibility = View.VISIBLE
                                primary.setText(R.string.download_sheet_done)
                                primary.setOnClickListener(DownloadActionListener(frag, 4))
                                cancel.visibility = View.GONE
                                // On the first SAVED emission the sheet schedules its own
                                // dismissal after 800 ms, and saveRequested stops further
                                // emissions from adding more timers. The coroutine runs in the
                                // view lifecycle scope, so it is cancelled if the view is
                                // destroyed first.
                                if (status == DownloadStatus.SAVED && !frag.saveRequested) {
                                    frag.saveRequested = true
                                    frag.viewLifecycleOwner.lifecycleScope.launch {
                                        delay(800)
                                        frag.dismissAllowingStateLoss()
                                    }
                                }
                            }
                            // Failure offers retry with code 2 and close with code 3.
                            DownloadStatus.FAILED -> {
                                primary.visibility = View.VISIBLE
                                primary.setText(R.string.download_sheet_retry)
                                primary.setOnClickListener(DownloadActionListener(frag, 2))
                                cancel.visibility = View.VISIBLE
                                cancel.setText(R.string.download_sheet_close)
                                cancel.setOnClickListener(DownloadActionListener(frag, 3))
                            }
                        }
                    }
                }
            }

            else -> { // MusicPicker
                // Every kind not matched above, including anything past 20, renders the
                // music picker.
                val state = value as MusicPickerState
                val frag = receiver as MusicPickerFragment
                // selectedTrack is the recognised track that drives the bottom recognition panel
                // and the recognised highlight in both lists; it may be null.
                val recognized = state.selectedTrack
                val isFast = state.fastMode
                // The tab styling distinguishes only TRENDING; any other section is styled as the
                // Used tab.
                val isTrending = state.listSection == ListSection.TRENDING
                frag.binding.btnTrending.setBackgroundResource(if (isTrending) R.drawable.bg_music_segment_active else R.drawable.bg_music_segment_inactive)
                frag.binding.btnTrending.setTextColor(frag.resources.getColor(if (isTrending) R.color.ds_accent_on else R.color.ds_text_tertiary, null))
                frag.binding.btnUsed.setBackgroundResource(if (!isTrending) R.drawable.bg_music_segment_active else R.drawable.bg_music_segment_inactive)
                frag.binding.btnUsed.setTextColor(frag.resources.getColor(if (!isTrending) R.color.ds_accent_on else R.color.ds_text_tertiary, null))
                // Fast mode adds tab styling on top of the colours set above, plus the skip
                // buttons and the local upload card.
                if (isFast) {
                    val binding = frag.binding
                    val embedded = frag.isEmbedded
                    MusicUiStyles.setTabSelected(binding.btnTrending, isTrending)
                    MusicUiStyles.setTabSelected(binding.btnUsed, !isTrending)
                    MusicUiStyles.setTabSelected(binding.btnMyAudio, false)
                    // The bottom skip button replaces the top one only while a recognised track
                    // fills the recognition panel; exactly one of the two is visible.
                    val showBottomSkip = state.bottomMode == BottomMode.RECOGNITION && recognized != null
                    binding.btnBottomSkip.visibility = if (showBottomSkip) View.VISIBLE else View.GONE
                    binding.btnSkip.visibility = if (!showBottomSkip) View.VISIBLE else View.GONE

                    val upload = state.fastLocalUpload
                    val uploadSubtitle = binding.tvUploadSubtitle
                    val uploadTitle = binding.tvUploadTitle
                    val stateIcon = binding.ivUploadState
                    val context = binding.root.context
                    val phase = upload.phase
                    // The card is disabled while an upload is processing, and its background
                    // reflects processing, error or idle, in that order of priority.
                    binding.uploadCard.isEnabled = !upload.isProcessing
                    binding.uploadCard.setBackgroundResource(
                        if (upload.isProcessing) R.drawable.bg_fast_music_upload_processing
                        else if (phase == UploadPhase.ERROR) R.drawable.bg_fast_music_upload_error
                        else R.drawable.bg_fast_music_upload
                    )
                    // Processing takes precedence over the error phase, so a processing upload is
                    // drawn as in progress whatever its phase.
                    if (upload.isProcessing) {
                        stateIcon.imageTintList = ColorStateList.valueOf(-12779694)
                        stateIcon.setImageResource(R.drawable.ic_lucide_loader_circle)
                        // When the system has animator durations turned off, the spinner is
                        // stopped instead of started, so the icon stays still.
                        if (!ValueAnimator.areAnimatorsEnabled()) {
                            UploadViews.stopRotation(stateIcon)
                        } else {
                            // The running spinner is kept in the icon's tag so later emissions
                            // reuse it; a new one is made only when none exists or it has stopped.
                            // A repeatCount of -1 repeats without end, at one linear turn per 1000
                            // ms.
                            val running = stateIcon.tag as? ObjectAnimator
                            if (running == null || !running.isRunning) {
                                val spinner = ObjectAnimator.ofFloat(stateIcon, View.ROTATION, 0f, 360f)
                                spinner.duration = 1000L
                                spinner.interpolator = LinearInterpolator()
                                spinner.repeatCount = -1
                                spinner.start()
                                stateIcon.tag = spinner
                            }
                        }
                        // The title is chosen by the phase's position in its enum: ordinals 1 to 4
                        // each have their own text, ordinal 3 includes upload.progress, and any
                        // other ordinal shows the default upload title.
                        uploadTitle.text = when (phase.ordinal) {
                            1 -> context.getString(R.string.music_fast_upload_checking)
                            2 -> context.getString(R.string.music_fast_upload_preparing)
                            3 -> context.getString(R.string.music_fast_upload_progress, upload.progress)
                            4 -> context.getString(R.string.music_fast_upload_saving)
                            else -> context.getString(R.string.music_upload_title)
                        }
                        uploadTitle.setTextColor(-1191182337)
                        // A missing subtitle falls back to the default upload subtitle.
                        uploadSubtitle.text = upload.subtitle ?: context.getString(R.string.music_upload_subtitle)
                        uploadSubtitle.setTextColor(2063597567)
                    } else if (phase == UploadPhase.ERROR) {
                        // Error phase: rotation stops, and the icon, title and subtitle share one
                        // colour; a missing error message repeats the failed text as the subtitle.
                        UploadViews.stopRotation(stateIcon)
                        stateIcon.setImageResource(R.drawable.ic_lucide_circle_alert)
                        stateIcon.imageTintList = ColorStateList.valueOf(-38051)
                        uploadTitle.text = context.getString(R.string.music_upload_failed)
                        uploadTitle.setTextColor(-38051)
                        uploadSubtitle.text = upload.errorMessage ?: context.getString(R.string.music_upload_failed)
                        uploadSubtitle.setTextColor(-38051)
                    } else {
                        // Idle: rotation stops, the tint is removed and the default texts are
                        // restored, so nothing from the processing or error look remains.
                        UploadViews.stopRotation(stateIcon)
                        stateIcon.imageTintList = null
                        stateIcon.setImageResource(R.drawable.ic_music_plus)
                        uploadTitle.text = context.getString(R.string.music_upload_title)
                        uploadTitle.setTextColor(-1)
                        uploadSubtitle.text = context.getString(R.string.music_upload_subtitle)
                        uploadSubtitle.setTextColor(2063597567)
                    }
                    // The accessibility description joins the non-blank title and subtitle with ".
                    // ", so title A and subtitle B give "A. B", and a blank subtitle leaves just
                    // "A".
                    binding.uploadCard.contentDescription = listOf<CharSequence>(uploadTitle.text, uploadSubtitle.text)
                        .filter { !it.isBlank() }
                        .joinToString(". ")
                    // applyProcessing runs after the texts are set and also receives whether the
                    // picker is embedded.
                    UploadViews.applyProcessing(binding, upload.isProcessing, embedded)
                }
                // Both render calls run in every mode, after the fast-mode upload card.
                frag.renderPrimary(state)
                frag.renderSecondary(state)

                // The filter label comes from the fragment's selected platform, not from the
                // picker state.
                val filter = frag.selectedPlatform.value
                frag.binding.tvFilterLabel.text = filter.label
                if (isFast) {
                    // A pending Coil load into the icon is disposed first, so an earlier, slower
                    // request cannot replace the current icon; in fast mode the icon is then
                    // hidden.
                    CoilUtils.dispose(frag.binding.ivFilterIcon)
                    frag.binding.ivFilterIcon.visibility = View.GONE
                } else {
                    frag.binding.ivFilterIcon.visibility = View.VISIBLE
                    CoilUtils.dispose(frag.binding.ivFilterIcon)
                    // The fallback icon is shown at once and also set as the error image, so a
                    // failed load or a null URL leaves the fallback in place.
                    frag.binding.ivFilterIcon.setImageResource(filter.fallbackIconRes)
                    val iconUrl = filter.iconUrl()
                    if (iconUrl != null) {
                        val icon = frag.binding.ivFilterIcon
                        val loader = Coil.imageLoader(icon.context)
                        val builder = ImageRequest.Builder(icon.context).data(iconUrl).target(icon)
                        // Crossfade is off, so the fetched icon replaces the fallback without a
                        // transition.
                        builder.crossfade(false)
                        builder.error(filter.fallbackIconRes)
                        loader.enqueue(builder.build())
                    }
                }

                // Trending panels: the spinner shows only while loading with nothing cached, the
                // error only after loading with an error and nothing cached, and the list whenever
                // items exist or loading finished without error. Cached items plus a refresh error
                // still show the list and not the error.
                val trendingEmpty = state.recommendedMusics.isEmpty()
                val showTrendingLoading = isTrending && state.trendingLoading && trendingEmpty
                val showTrendingError = isTrending && !state.trendingLoading && state.trendingError != null && trendingEmpty
                val showTrendingList = isTrending && (!trendingEmpty || !state.trendingLoading && state.trendingError == null)
                frag.trendingErrorView.visibility = if (showTrendingError) View.VISIBLE else View.GONE
                frag.binding.rvMusics.visibility = if (showTrendingList) View.VISIBLE else View.GONE

                // Used panels resolve as logged out, then an error with no cached tracks, then
                // loading with nothing loaded (fast mode only), then empty after a load with no
                // error; the list shows only when none of these applies.
                val isUsed = state.listSection == ListSection.USED
                val usedLoggedOut = isUsed && !state.isLoggedIn
                val usedEmpty = isUsed && state.isLoggedIn && state.usedTracksLoaded && state.filteredTracks().isEmpty() && state.usedTracksError == null
                val usedErrorShown = isUsed && !usedLoggedOut && state.usedTracksError != null && state.usedMusics.isEmpty()
                val usedLoading = isFast && isUsed && state.isLoggedIn && !state.usedTracksLoaded && state.usedMusics.isEmpty()
                val showUsedList = isUsed && state.isLoggedIn && !usedEmpty && !usedLoggedOut && !usedErrorShown && !usedLoading
                // One progress bar serves both the trending and the used section.
                frag.binding.progressBar.visibility = if (showTrendingLoading || usedLoading) View.VISIBLE else View.GONE
                frag.usedTracksRecycler.visibility = if (showUsedList) View.VISIBLE else View.GONE
                val showFastEmpty = frag.isFastPicker() && usedEmpty
                // Outside the fast picker, both the empty case and the error case use
                // usedEmptyView; the fast picker has its own empty view but still shows errors in
                // the shared one.
                frag.usedEmptyView.visibility = if (!frag.isFastPicker() && usedEmpty || usedErrorShown) View.VISIBLE else View.GONE
                frag.fastUsedEmptyView.visibility = if (showFastEmpty) View.VISIBLE else View.GONE
                frag.usedLoggedOutView.visibility = if (usedLoggedOut) View.VISIBLE else View.GONE
                // A retry action is attached for the error case and removed for the empty case; in
                // any other state the view is hidden and keeps its last action.
                if (usedErrorShown) {
                    frag.usedEmptyView.setAction(frag.getString(R.string.chat_retry), { MusicPickerClickAction(7, frag)() })
                } else if (usedEmpty) {
                    frag.usedEmptyView.setAction(null, null)
                }
                // Filtering is disabled when the used section is empty, logged out or showing an
                // error.
                frag.binding.btnFilter.isEnabled = !usedEmpty && !usedLoggedOut && !usedErrorShown

                // submitList diffs in the background, and the runnable runs once the new list is
                // committed.
                if (isTrending) {
                    frag.musicListAdapter.submitList(state.filteredTracks(), MusicPickerDeferredRunnable(frag, 0))
                    val adapter = frag.musicListAdapter
                    // A track counts as playing only while the player is playing, so a paused
                    // track gets no indicator.
                    val playingId = if (state.isPlaying) state.currentlyPlayingTrackId else null
                    if (adapter.playingId != playingId) {
                        // Only the rows of the old and the new playing id are rebound, with a
                        // payload so the indicator can update without a full rebind; an id not in
                        // the list gives -1 and is skipped.
                        val previousIndex = adapter.currentList.indexOfFirst { it.id == adapter.playingId }
                        val newIndex = adapter.currentList.indexOfFirst { it.id == playingId }
                        adapter.playingId = playingId
                        if (previousIndex >= 0) adapter.notifyItemChanged(previousIndex, "payload_playing")
                        if (newIndex >= 0) adapter.notifyItemChanged(newIndex, "payload_playing")
                    }
                    val previous = adapter.recognizedTrack
                    val previousId = previous?.track?.id
                    val newId = recognized?.track?.id
                    // Recognition changes are compared by value: the same track id with a new
                    // status rebinds one row, and a different track rebinds both the row losing
                    // and the row gaining the highlight.
                    if (previous != recognized) {
                        adapter.recognizedTrack = recognized
                        if (previousId == newId && newId != null) {
                            val index = adapter.currentList.indexOfFirst { it.id == newId }
                            if (index >= 0) adapter.notifyItemChanged(index)
                        } else {
                            val previousIndex = adapter.currentList.indexOfFirst { it.id == previousId }
                            val newIndex = adapter.currentList.indexOfFirst { it.id == newId }
                            if (previousIndex >= 0) adapter.notifyItemChanged(previousIndex)
                            if (newIndex >= 0) adapter.notifyItemChanged(newIndex)
                        }
                    }
                }
                // The used list repeats the trending logic against its own adapter, and only while
                // the used list is visible.
                if (showUsedList) {
                    frag.usedTrackAdapter.submitList(state.filteredTracks(), MusicPickerDeferredRunnable(frag, 1))
                    val adapter = frag.usedTrackAdapter
                    val playingId = if (state.isPlaying) state.currentlyPlayingTrackId else null
                    if (adapter.playingId != playingId) {
                        val previousIndex = adapter.currentList.indexOfFirst { it.id == adapter.playingId }
                        val newIndex = adapter.currentList.indexOfFirst { it.id == playingId }
                        adapter.playingId = playingId
                        if (previousIndex >= 0) adapter.notifyItemChanged(previousIndex, "payload_playing")
                        if (newIndex >= 0) adapter.notifyItemChanged(newIndex, "payload_playing")
                    }
                    val previous = adapter.recognizedTrack
                    // Used tracks are matched by their record id, which is the item id, as in the
                    // trending list above.
                    val previousId = previous?.track?.id
                    val newId = recognized?.track?.id
                    if (previous != recognized) {
                        adapter.recognizedTrack = recognized
                        if (previousId == newId && newId != null) {
                            val index = adapter.currentList.indexOfFirst { it.id == newId }
                            if (index >= 0) adapter.notifyItemChanged(index)
                        } else {
                            val previousIndex = adapter.currentList.indexOfFirst { it.id == previousId }
                            val newIndex = adapter.currentList.indexOfFirst { it.id == newId }
                            if (previousIndex >= 0) adapter.notifyItemChanged(previousIndex)
                            if (newIndex >= 0) adapter.notifyItemChanged(newIndex)
                        }
                    }
                }

                // The recognition panel replaces the input section only in recognition mode with a
                // recognised track; otherwise activeRecognition is cleared.
                val showRecognition = state.bottomMode == BottomMode.RECOGNITION && recognized != null
                frag.binding.inputSectionContainer.visibility = if (!showRecognition) View.VISIBLE else View.GONE
                frag.binding.recognitionSectionContainer.visibility = if (showRecognition) View.VISIBLE else View.GONE
                if (!showRecognition) {
                    frag.activeRecognition = null
                } else if (recognized != null) {
                    val recognitionProgress = recognized.status
                    val processingRow = frag.binding.processingRow.root
                    val readyRow = frag.binding.readyRow.root
                    val timeRangeRow = frag.binding.timeRangeRow.root
                    val btnCancel = frag.binding.btnBottomCancel
                    val btnConfirm = frag.binding.btnBottomConfirm
                    val btnPlay = frag.binding.btnBottomPlay
                    val btnStop = frag.binding.btnBottomStop
                    // The play icon turns into pause only when this recognised track is the one
                    // being previewed and the player is playing.
                    frag.binding.ivBottomPlay.setImageResource(
                        if (state.previewTrackId == recognized.track.id && state.isPlaying) R.drawable.ic_music_pause
                        else R.drawable.ic_lucide_play
                    )
                    btnPlay.setOnClickListener(ClickRouter(20, recognized, frag))
                    btnStop.setOnClickListener(WorkspaceClickHandler(state, frag, recognized, 5))
                    val callbacks = DialogCallbacks(MusicPickerClickAction(8, frag), MusicPickerClickAction(10, frag))
                    val statusTitle = processingRow.findViewById<TextView>(R.id.tv_processing_status_title)
                    val statusDesc = processingRow.findViewById<TextView>(R.id.tv_processing_status_desc)
                    // Status thresholds: below 0 is a failure, 9 or more is ready, and 0 to 8 is
                    // still processing, and confirm is enabled only when ready. A status of 4
                    // shows the processing row with confirm at half opacity.
                    if (recognitionProgress < 0) {
                        processingRow.visibility = View.VISIBLE
                        readyRow.visibility = View.GONE
                        statusTitle.text = processingRow.context.getString(R.string.music_processing_failed)
                        statusDesc.text = ""
                        btnConfirm.isEnabled = false
                        btnConfirm.alpha = 0.5f
                    } else if (recognitionProgress >= 9) {
                        processingRow.visibility = View.GONE
                        readyRow.visibility = View.VISIBLE
                        btnConfirm.isEnabled = true
                        btnConfirm.alpha = 1f
                    } else {
                        processingRow.visibility = View.VISIBLE
                        readyRow.visibility = View.GONE
                        statusTitle.setText(R.string.music_processing_title)
                        // The processing subtitle differs between fast and regular mode.
                        statusDesc.setText(if (isFast) R.string.music_fast_processing_subtitle else R.string.music_processing_subtitle)
                        btnConfirm.isEnabled = false
                        btnConfirm.alpha = 0.5f
                    }
                    // These are the default listeners; the time-range branch below replaces both,
                    // so it must stay after these lines.
                    btnCancel.setOnClickListener { callbacks.onClick() }
                    btnConfirm.setOnClickListener(ClickRouter(21, btnConfirm, callbacks))
                    // The time range appears only for a ready track, when the fragment's arguments
                    // set show_time_range to true, and while the panel is in selected mode.
                    val showTimeRange = recognitionProgress >= 9 &&
                        frag.arguments?.getBoolean("show_time_range", false) == true &&
                        state.panelMode == PanelMode.SELECTED
                    if (isFast) {
                        val binding = frag.binding
                        val layout = binding.recognitionSectionContainer
                        // With the time range, the container is fixed at 197dp and the range row
                        // at 116dp; otherwise both wrap their content (-2).
                        layout.minimumHeight = if (showTimeRange) MusicUiStyles.dpToPx(197, layout) else 0
                        layout.updateLayoutParams<ViewGroup.LayoutParams> {
                            height = if (showTimeRange) MusicUiStyles.dpToPx(197, layout) else -2
                        }
                        val rangeRoot = binding.timeRangeRow.root
                        rangeRoot.updateLayoutParams<LinearLayout.LayoutParams> {
                            height = if (showTimeRange) MusicUiStyles.dpToPx(116, rangeRoot) else -2
                        }
                        if (showTimeRange) {
                            val panelPlay = rangeRoot.findViewById<View>(R.id.btn_panel_play)
                            val panelStop = rangeRoot.findViewById<View>(R.id.btn_panel_stop)
                            val panelDuration = rangeRoot.findViewById<View>(R.id.btn_panel_duration)
                            // Touch delegation on the container is set up for the buttons visible
                            // in this layout: the panel controls with the time range, and the
                            // bottom play and stop buttons without it.
                            TouchDelegateHelper.install(
                                layout,
                                listOf(panelPlay, panelStop, panelDuration, binding.btnBottomSkip, binding.btnBottomCancel, binding.btnBottomConfirm)
                            )
                        } else {
                            TouchDelegateHelper.install(
                                layout,
                                listOf(binding.btnBottomPlay, binding.btnBottomStop, binding.btnBottomSkip, binding.btnBottomCancel, binding.btnBottomConfirm)
                            )
                        }
                    }
                    btnPlay.visibility = if (!showTimeRange) View.VISIBLE else View.GONE
                    btnStop.visibility = if (!showTimeRange) View.VISIBLE else View.GONE
                    // In time-range mode the ready row gives way to the trim row, confirm is
                    // forced on, and cancel and confirm are rebound to the fragment's own
                    // handlers.
                    if (showTimeRange) {
                        readyRow.visibility = View.GONE
                        timeRangeRow.visibility = View.VISIBLE
                        btnConfirm.isEnabled = true
                        btnConfirm.alpha = 1f
                        btnCancel.setOnClickListener(MusicPickerClickListener2(frag, 6))
                        btnConfirm.setOnClickListener(MusicPickerClickListener2(frag, 7))
                    } else {
                        timeRangeRow.visibility = View.GONE
                    }
                }

                // A selection needs the selected panel mode and an id. The track is looked up in
                // the filtered list first and, when it is filtered out, taken from the recognised
                // track.
                val hasSelection = state.panelMode == PanelMode.SELECTED && state.selectedTrackId != null
                val selectedTrack = if (hasSelection) {
                    state.filteredTracks().firstOrNull { it.id == state.selectedTrackId } ?: recognized?.track
                } else {
                    null
                }
                if (isFast && hasSelection && selectedTrack != null) {
                    val controller = frag.waveformController
                    // The waveform is keyed by track URL, audio source identity and selection
                    // generation, and a change in any of them starts a new load.
                    val waveformId = selectedTrack.url.takeIf { it.isNotBlank() }
                    val audioUrl = state.fastAudioSourceIdentity?.takeIf { it.isNotBlank() }
                    val audioStart = state.fastSelectionGeneration
                    if (waveformId != null && audioUrl != null) {
                        val key = RequestKey(waveformId, audioUrl, audioStart)
                        val activeJob = controller.loadJob
                        val completedJob = controller.loadJob
                        // With an unchanged key, the load restarts only when there is no job or
                        // the job is neither active nor completed; an unchanged key with a running
                        // or finished job is left alone.
                        if ((controller.currentKey != key || activeJob == null || !activeJob.isActive) &&
                            (controller.currentKey != key || completedJob == null || !completedJob.isCompleted)
                        ) {
                            // The old waveform is cleared and the new key stored before launching,
                            // so currentKey always names the load in flight.
                            controller.clear()
                            controller.currentKey = key
                            controller.loadJob = controller.scope.launch {
                                controller.loadWaveform(audioUrl, audioStart, waveformId, key)
                            }
                        }
                    } else {
                        // A missing URL or audio identity clears any waveform on screen.
                        controller.clear()
                    }
                } else if (isFast) {
                    frag.waveformController.clear()
                }
                if (hasSelection && selectedTrack != null) {
                    val durationMs = selectedTrack.durationMs
                    // Durations under one second, including 0, are treated as one second for the
                    // panel.
                    var durationSeconds = durationMs / 1000f
                    if (durationSeconds < 1f) {
                        durationSeconds = 1f
                    }
                    // Until the user sets a trim, a default range from 0 applies, up to 10 s in
                    // fast mode and 60 s otherwise, capped at the track length. A 45000 ms track
                    // outside fast mode gets a default end of 45; a stored end of 60 differs by
                    // 15, which is over 0.5, so ApplyDefaultTrim is sent. Within 0.5 s nothing is
                    // sent.
                    if (durationMs > 0L && !state.trimRangeUserSet) {
                        val defaultEnd = if (isFast) min(10f, durationSeconds) else min(60f, durationSeconds)
                        if (abs(state.trimRange.end - defaultEnd) > 0.5f || state.trimRange.start > 0.5f) {
                            frag.store.send(MusicPickerUserIntent.ApplyDefaultTrim(durationMs))
                        }
                    }
                    // The panel counts as previewing only when the selected track is the one being
                    // previewed and the player is playing.
                    val isPreviewing = state.previewTrackId == state.selectedTrackId && state.isPlaying
                    // Positions are turned from milliseconds into seconds, so a playerPosition of
                    // 2500 becomes 2.5; the maximum duration is unbounded outside fast mode.
                    val panelState = WaveformPanelState(
                        state.waveformHeights,
                        durationSeconds,
                        state.activeTrimRange(),
                        state.playerPosition / 1000f,
                        state.zoomLevel,
                        isPreviewing,
                        state.durationPresetSec,
                        state.fastMode,
                        if (state.fastMode) state.effectiveMaxDuration() else Float.POSITIVE_INFINITY,
                        state.fastWaveform,
                    )
                    // The trim panel is rebound on every emission with a fresh set of callbacks.
                    SharedHelpers.bindMusicTrimPanel(
                        frag.binding.timeRangeRow.root as LinearLayout,
                        panelState,
                        PanelCallbacks(
                            MusicPickerCallback(frag, 4), MusicPickerCallback(frag, 5), MusicPickerCallback(frag, 6),
                            MusicPickerCallback(frag, 7), MusicPickerClickAction(4, frag), MusicPickerClickAction(5, frag),
                        ),
                    )
                }
                // The footer panel is hidden on every picker emission.
                frag.binding.footerPanel.visibility = View.GONE
            }
        }
    }
}
