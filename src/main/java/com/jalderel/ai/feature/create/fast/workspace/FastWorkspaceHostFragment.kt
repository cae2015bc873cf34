/*
 * Hosts a two-tab workspace for one Fast agent session: a chat view and a storyboard view that
 * share the session view model, plus a child fragment that previews, renders and downloads the
 * final video. onCreateView builds the binding by hand, and onViewCreated creates the per-view
 * controllers in the view lifecycle scope: feedback tracker, reference editor, prompt
 * autocomplete, music playback and final render. onDestroyView cancels and drops all of them
 * again. The final-video path starts from a FastFinalRenderRequest built by
 * resolveFinalRenderRequest and kept in finalRequest. A download either starts at once from a
 * ready URL or sets awaitingRenderResult, and onStoryboardUiState settles it when later render
 * states arrive. Each download and share first passes canDownloadFinal, which requires the
 * request, the render state and the preview fragment to agree on one URL.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.WorkspaceDialogs
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import androidx.viewbinding.ViewBindings
import databinding.FastWorkspaceSlotBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatView
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionViewModel
import com.jalderel.ai.feature.create.fast.final_.FastFinalAssetRenderedPreview
import com.jalderel.ai.feature.create.fast.final_.FastFinalPreviewFragment
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderRequest
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderUiState
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderViewModel
import com.jalderel.ai.feature.create.fast.final_.FastJsonNumbers
import com.jalderel.ai.feature.create.fast.final_.FinalRenderAction
import com.jalderel.ai.feature.create.fast.final_.FinalRenderCallbacks
import com.jalderel.ai.feature.create.fast.final_.UpgradePromptChecker
import com.jalderel.ai.feature.create.fast.prompt.PromptAutocompleteController
import com.jalderel.ai.spec.agent.FeedbackContext
import com.jalderel.ai.spec.agent.FeedbackStateKey
import com.jalderel.ai.spec.agent.FeedbackStateStore
import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FastFinalRenderService
import com.jalderel.ai.spec.fast.final_.FastFinalRenderState
import com.jalderel.ai.spec.fast.final_.FastJsonValue
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastMergeConfigQuery
import com.jalderel.ai.spec.fast.final_.FastMergeFlowIndex
import com.jalderel.ai.spec.fast.final_.FastRenderProvenanceStore
import com.jalderel.ai.spec.fast.final_.FastRenderStyleConfig
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions
import com.jalderel.ai.spec.fast.prompt.FastPromptAutocompleteService
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationService
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsIds
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import com.jalderel.ai.spec.language.AppLanguage
import com.jalderel.ai.spec.language.LanguageService
import com.jalderel.ai.spec.fast.waveform.AudioWaveformService
import com.jalderel.ai.spec.payment.PaymentService
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import com.jalderel.ai.ui.widgets.music.MusicPlaybackController
import com.jalderel.ai.ui.widgets.music.MusicTrackBinding
import downloads.DownloadScheduler
import androidx.activity.result.contract.ActivityResultContracts
import com.jalderel.ai.feature.create.fast.agent.AttachmentStager
import com.jalderel.ai.feature.create.fast.agent.AgentPhase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.jalderel.ai.ui.widgets.music.MusicPlayer
import adaptive.BackBehavior
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import accessibility.AccessibilityHelper
import viewhelpers.ViewUtils
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import com.jalderel.ai.feature.create.fast.editor.FastEditorWebViewActivity
import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetailQuery
import com.jalderel.ai.feature.create.fast.final_.fromLegacyTaskDetail
import com.jalderel.ai.feature.create.fast.final_.fromVersionedTaskDetail
import com.jalderel.ai.ui.widgets.music.PlaybackSession
import com.jalderel.ai.ui.widgets.music.MusicTrackUiState
import com.jalderel.ai.feature.create.fast.agent.FastAttachmentType
import java.net.URI
import kotlin.math.abs
import kotlin.math.floor

class FastWorkspaceHostFragment : AdaptiveBaseFragment(), FinalRenderCallbacks {

    override val backPressPolicy: BackBehavior
        get() = BackBehavior.PROCEED

    /**
     * Non-null only between onCreateView and onDestroyView; code that can run after the view is
     * gone reads it through `?: return` or a safe cast instead of `!!`.
     */
    internal var binding: FastWorkspaceSlotBinding? = null
    /**
     * Starts on STORYBOARD; setActiveTab returns early for the tab already shown, so the
     * conversation's feedback init runs only on a real switch.
     */
    private var activeTab = FastWorkspaceTab.STORYBOARD
    /**
     * Created in onViewCreated; onDestroyView bumps its generation, cancels its load and empties
     * its maps before dropping it.
     */
    internal var feedbackController: FeedbackStateTracker? = null
    private var promptAutocompleteController: PromptAutocompleteController? = null
    internal var finalRenderController: FastFinalRenderViewModel? = null
    private var finalMediaProvider: ((android.content.Context) -> MusicPlayer)? = null
    /**
     * Cancelled, and pendingRenderId cleared with it, in both onDestroyView and resetFinalPreview.
     */
    internal var renderJob: Job? = null
    internal var pendingRenderId: String? = null
    /**
     * Recovered in onViewCreated from the preview fragment's tag, so it survives recreation of
     * this fragment's view.
     */
    internal var finalVersionId: String? = null
    /**
     * While true, every render state passes through resolvePendingWatermarkDownload until that
     * method downloads or reports an error and clears it.
     */
    internal var awaitingWatermarkResult = false
    /**
     * Set by downloadFastFinal when no ready URL exists; resolvePendingRenderDownload clears it
     * once it downloads or fails.
     */
    internal var awaitingRenderResult = false
    /**
     * Blocks a second confirmFinalRender while one download is pending; only
     * clearFinalDownloadInFlight resets it.
     */
    private var downloadInFlight = false
    /**
     * Holds the safety timer started after a download is accepted; clearFinalDownloadInFlight
     * cancels it.
     */
    private var downloadJob: Job? = null
    private var finalPreviewActive = false
    private var paymentGate: UpgradePromptChecker? = null
    /**
     * The request that rerender and download submit; canDownloadFinal compares its identity with
     * the render state's configIdentity.
     */
    internal var finalRequest: FastFinalRenderRequest? = null
    internal var finalRequestKey: String? = null
    internal var musicTrackController: MusicPlaybackController? = null
    internal var musicSegmentState: MusicTrackBinding? = null
    internal var musicTrackDetails: FastWorkspaceMusicUiModel? = null
    internal var referenceController: FastReferenceEditController? = null
    internal var activeThreadId: String? = null
    private var pendingSessionToken: String? = null
    internal var pendingAttachments: List<Any> = emptyList()
    /** The last reference-edit outcome announced, so a repeated state shows no second toast. */
    internal var referenceEditEventKey: String? = null
    internal var mediaPreviewDialog: FastWorkspaceMediaPreviewDialogFragment? = null
    /**
     * A missing or unknown name falls back to STORYBOARD. NONE is used because this is read only on the
     * main thread.
     */
    internal val agentKind by lazy(LazyThreadSafetyMode.NONE) {
        // Matching uses the exact enum name, so a value in different case also falls back.
        requireArguments().getString("fast_workspace_agent_kind")
            ?.let { value -> FastAgentKind.entries.firstOrNull { it.name == value } }
            ?: FastAgentKind.STORYBOARD
    }
    /** Resolved in the hosting activity's store, so the activity's Fast chat shares this session. */
    internal val sessionViewModel: FastAgentSessionViewModel by lazy(LazyThreadSafetyMode.NONE, FastAgentViewModelProvider(this, RequireActivityProvider(this)) { FastWorkspaceHostAction(this, 3)() as org.koin.core.parameter.ParametersHolder })
    internal val renderService: FastFinalRenderService by inject()
    private val provenanceStore: FastRenderProvenanceStore by inject()
    private val waveformService: AudioWaveformService by inject()
    private val referenceService: FastReferenceGenerationService by inject()
    private val recordingService: FastRecordingService by inject()
    private val feedbackStore: FeedbackStateStore by inject()
    private val clipboardService: FastClipboardService by inject()
    private val paymentService: PaymentService by inject()
    private val sessionService: SessionService by inject()
    internal val videoService: FastVideoService by inject()
    internal val analyticsService: FastAnalyticsService by inject()
    private val promptAutocompleteService: FastPromptAutocompleteService by inject()
    private val languageService: LanguageService by inject()

    /**
     * Registered as a field because activity result launchers must be registered before the
     * fragment is created; an empty pick is ignored by stageAttachments.
     */
    private val attachmentPickerLauncher = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { result ->
        stageAttachments(result)
    }
    /**
     * OpenDocument yields null when the user cancels; that null is still handed to the reference
     * controller when one exists.
     */
    internal val mediaPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { result ->
        referenceController?.onMediaPicked(result)
    }

/**
 * Replaces whatever sits in the final container with a new preview fragment, which gets the
 * thread, flow, render identity, watermark and rendered asset as arguments.
 */
internal fun showFinalPreview(
    threadId: String,
    versionId: String?,
    flowIndex: String?,
    renderIdentity: String?,
    watermark: Boolean?,
    renderedAsset: FastFinalAssetRenderedPreview?,
) {
    // A transaction committed after the state is saved throws IllegalStateException, so the
    // preview is skipped instead.
    if (childFragmentManager.isStateSaved) return
    val holder = binding ?: return
    (holder.storyboard as FastStoryboardWorkspaceView).prepareFinalPreview()
    finalVersionId = versionId
    val kind = agentKind
    val fragment = FastFinalPreviewFragment()
    fragment.arguments = Bundle().apply {
        putString("fast_final_thread_id", threadId)
        putString("fast_final_flow_index", flowIndex)
        putString("fast_final_render_identity", renderIdentity)
        // An unknown watermark leaves the key absent rather than storing false.
        if (watermark != null) {
            putBoolean("fast_final_render_watermark", watermark)
        }
        putString("fast_final_asset_rendered_id", renderedAsset?.assetId)
        putString("fast_final_asset_rendered_url", renderedAsset?.url)
        putString("fast_final_agent_kind", kind.name)
    }
    childFragmentManager.beginTransaction()
        .setReorderingAllowed(true)
        .replace(R.id.fastWorkspaceFinalContainer, fragment, versionId?.let { "fast-final-version:$it" })
        .runOnCommit { setFinalPreviewActive(finalPreviewActive) }
        .commit()
}

/**
 * The result is truncated: 16 dp at density 2.625 gives 42 px, and at density 1.5 gives 24 px.
 */
private fun dpToPx(value: Int): Int = (value * resources.displayMetrics.density).toInt()

// Maps every manifest asset URL, and its path, to the URL it was published under.
private fun manifestUrlAliases(manifest: FastFinalRawManifest?, threadId: String, flowIndex: String?): Map<String, String> {
    // A manifest for another thread or flow adds no aliases, so stale manifest data cannot map
    // URLs.
    if (manifest == null || manifest.threadId != threadId || !FastMergeFlowIndex.matches(flowIndex, manifest.flowIndex)) {
        return emptyMap()
    }
    // Each ordered video URL first maps to itself.
    val aliases = FinalManifestFunctions.orderedVideos(manifest.videos).map { it.url to it.url }.toMutableList()
    // Each video URL's path also maps back to the full URL, so a URL with path /v/a.mp4 is also
    // found under the key /v/a.mp4; a URL that fails to parse adds no path key.
    aliases += manifest.videos.mapNotNull { asset ->
        runCatching { URI(asset.url).path }.getOrNull()?.let { path -> path to asset.url }
    }
    aliases += manifest.music.url to manifest.music.url
    runCatching { URI(manifest.music.url).path }.getOrNull()?.let { path ->
        aliases += path to manifest.music.url
    }
    // toMap keeps the last value for a repeated key, so when two assets share a path the later
    // asset wins.
    return aliases.toMap()
}

/**
 * Returns the duration only when the matching manifest has exactly one video; singleOrNull gives
 * null for none or several.
 */
private fun singleVideoDuration(
    manifest: FastFinalRawManifest?,
    threadId: String,
    flowIndex: String?,
    expectedUrl: String?,
): Double? {
    val matching = manifest?.takeIf {
        it.threadId == threadId && FastMergeFlowIndex.matches(flowIndex, it.flowIndex)
    } ?: return null
    val asset = matching.videos?.singleOrNull() ?: return null
    // With a non-blank expected URL, the asset must equal it or share its URI path, for example
    // when only the query string differs; a path that cannot be parsed rejects the match.
    if (expectedUrl != null && !expectedUrl.isBlank()) {
        val url = asset.url
        if (url != expectedUrl) {
            val path = runCatching { URI(url).path }.getOrNull()
            val expectedPath = runCatching { URI(expectedUrl).path }.getOrNull()
            if (path == null || path != expectedPath) return null
        }
    }
    // resolveFinalRenderRequest passes a null expected URL, so there the URL check is skipped.
    return FinalManifestFunctions.resolvedDurationSeconds(asset)
}

/**
 * Keys are full asset URLs; assets with no resolvable duration are left out rather than mapped to
 * zero.
 */
private fun manifestVideoDurations(manifest: FastFinalRawManifest?, threadId: String, flowIndex: String?): Map<String, Double> {
    if (manifest == null || manifest.threadId != threadId || !FastMergeFlowIndex.matches(flowIndex, manifest.flowIndex)) {
        return emptyMap()
    }
    return FinalManifestFunctions.orderedVideos(manifest.videos).mapNotNull { asset ->
        FinalManifestFunctions.resolvedDurationSeconds(asset)?.let { duration -> asset.url to duration }
    }.toMap()
}

internal fun submitWorkspaceFeedback(card: FastWorkspaceContentCard, positive: Boolean) {
    submitWorkspaceFeedback(card.identity, positive)
}

/**
 * The context comes from the current session state; null means the identity has nothing to rate
 * and the call does nothing.
 */
private fun submitWorkspaceFeedback(identity: FastWorkspaceContentIdentity, positive: Boolean) {
    val state = getSessionViewModel().state.value
    val context = FastWorkspaceFeedbackBuilder.createFeedbackContext(state, identity) ?: return
    val tracker = feedbackController
    // Nothing happens when the tracker is gone after onDestroyView or canSubmit rejects the
    // context.
    if (tracker != null && tracker.canSubmit(context)) {
        if (positive) {
            submitFeedback(context, positive, null)
            return
        }
        // Negative feedback asks for an optional comment first.
        WorkspaceDialogs.showFeedbackReasonDialog(requireContext()) { comment -> submitFeedback(context, false, comment) }
    }
}

/**
 * Order matters: the in-flight guard, then the render check, then the old timer is cancelled and
 * the pending state set, and only then the credit gate runs.
 */
fun confirmFinalRender(url: String) {
    if (downloadInFlight) return
    // An unrendered or stale URL clears the preview's pending spinner and shows a toast;
    // downloadInFlight is not yet set at this point.
    if (!canDownloadFinal(url)) {
        finalPreviewFragment()?.setDownloadPending(false)
        Toast.makeText(requireContext(), R.string.fast_final_render_required, Toast.LENGTH_SHORT).show()
        return
    }
    downloadJob?.cancel()
    downloadJob = null
    downloadInFlight = true
    finalPreviewFragment()?.setDownloadPending(true)
    val gate = paymentGate
    // With no gate, which happens before onViewCreated or after onDestroyView, the download goes
    // ahead without a credit check.
    if (gate == null) {
        downloadFinalVideo(url)
        return
    }
    // The session is read before launching, so the gate checks the session as it was when the user
    // tapped.
    val current = sessionService.currentSession.value
    viewLifecycleOwner.lifecycleScope.launch {
        // A refused gate clears the in-flight state so the download button works again.
        if (gate.ensureSufficient(current, childFragmentManager)) downloadFinalVideo(url) else clearFinalDownloadInFlight()
    }
}

/**
 * With no render controller the fragment gets a default FastFinalRenderUiState.
 */
fun setFinalPreviewActive(active: Boolean) {
    finalPreviewActive = active
    finalPreviewFragment()?.let { fragment ->
        fragment.updateRenderState(finalRenderController?.uiState?.value ?: FastFinalRenderUiState())
    }
}

/**
 * Errors are taken in order: errorMessage, then errorCode, then the generic failure string; a
 * blank value counts as absent.
 */
private fun showFinalDownloadError(state: FastFinalRenderUiState) {
    val downloadError = state.errorMessage?.takeIf { it.isNotBlank() }
    if (downloadError != null) {
        Toast.makeText(requireContext(), downloadError, Toast.LENGTH_LONG).show()
        return
    }
    val message = state.errorCode?.takeIf { it.isNotBlank() } ?: getString(R.string.create_download_failed)
    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
}

/**
 * Feedback counts only for the tracker's active serial while the tracker is not paused; otherwise
 * the call does nothing.
 */
internal fun submitFeedback(context: FeedbackContext, positive: Boolean, comment: String?) {
    val tracker = feedbackController ?: return
    val states = tracker.submittedStates
    val serialNo = FeedbackStateTracker.normalizeSerialNo(context.serialNo)
    // normalizeSerialNo returning null also drops the submission.
    val submission = if (serialNo != null && !tracker.paused && tracker.activeSerialNo == serialNo) {
        val key = FeedbackStateKey.make(serialNo, FeedbackStateKey.itemId(context))
        // A key already stored or already pending yields no submission, so repeated taps on one
        // item send once; the vote is stored and shown before the request finishes.
        if (!states.containsKey(key) && tracker.pendingKeys.add(key)) {
            states[key] = positive
            tracker.onChanged()
            // The tracker's generation is captured here, and onDestroyView increments it on
            // teardown.
            FeedbackSubmission(serialNo, key, tracker.generation)
        } else {
            null
        }
    } else {
        null
    }
    if (submission != null) {
        viewLifecycleOwner.lifecycleScope.launch {
            submitFeedback(tracker, submission, context, positive, comment)
        }
    }
}

/**
 * Binds views by hand: missingId moves forward with each successful lookup, so the exception names
 * the first view that is absent; the root must be a LinearLayout.
 */
override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val root = inflater.inflate(R.layout.fragment_fast_workspace_host, container, false)
    var missingId = R.id.fastWorkspaceConversationTab
    val conversationTab = ViewBindings.findChildViewById<LinearLayout>(root, R.id.fastWorkspaceConversationTab)
    if (conversationTab != null) {
        missingId = R.id.fastWorkspaceConversationView
        val conversation = ViewBindings.findChildViewById<FastAgentChatView>(root, R.id.fastWorkspaceConversationView)
        if (conversation != null) {
            missingId = R.id.fastWorkspaceStoryboardTab
            val storyboardTab = ViewBindings.findChildViewById<LinearLayout>(root, R.id.fastWorkspaceStoryboardTab)
            if (storyboardTab != null) {
                missingId = R.id.fastWorkspaceStoryboardView
                val storyboard = ViewBindings.findChildViewById<FastStoryboardWorkspaceView>(root, R.id.fastWorkspaceStoryboardView)
                if (storyboard != null) {
                    missingId = R.id.fastWorkspaceTabs
                    val tabs = ViewBindings.findChildViewById<LinearLayout>(root, R.id.fastWorkspaceTabs)
                    if (tabs != null) {
                        val layout = root as LinearLayout
                        binding = FastWorkspaceSlotBinding(layout, conversationTab, conversation, storyboardTab, storyboard, tabs, 9)
                        return layout
                    }
                }
            }
        }
    }
    throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
}

override fun onDestroyView() {
    // Read first, because it decides whether the final preview state is reset below.
    val changingConfig = activity?.isChangingConfigurations == true
    promptAutocompleteController?.cancelPending()
    promptAutocompleteController = null
    renderJob?.cancel()
    renderJob = null
    pendingRenderId = null
    // On a configuration change the preview fragment and render controller are not reset, so the
    // restored preview child keeps its state; otherwise both are reset before their references are
    // dropped.
    if (!changingConfig) {
        finalPreviewFragment()?.reset()
        finalRenderController?.reset()
    }
    finalRenderController = null
    finalMediaProvider = null
    paymentGate = null
    awaitingWatermarkResult = false
    awaitingRenderResult = false
    finalPreviewActive = false
    clearFinalDownloadInFlight()
    musicTrackController?.release()
    musicTrackController = null
    musicSegmentState = null
    musicTrackDetails = null
    finalRequest = null
    finalRequestKey = null
    referenceController?.let { controller ->
        controller.pollingJob?.cancel()
        controller.pollingJob = null
        controller.stateFlow.value = FastReferenceEditIdle
        controller.currentOperation = null
    }
    referenceController = null
    // The session view model lives in the activity's store and outlives this view, so the thread
    // pinned for it is unpinned here.
    activeThreadId?.let { getSessionViewModel().setTargetPinned(it, false) }
    activeThreadId = null
    pendingAttachments = emptyList()
    pendingSessionToken = null
    feedbackController?.let { tracker ->
        tracker.generation += 1L
        tracker.loadJob?.cancel()
        tracker.loadJob = null
        tracker.activeSerialNo = null
        tracker.paused = false
        tracker.submittedStates.clear()
        tracker.pendingKeys.clear()
    }
    feedbackController = null
    // The binding is cleared last, after every step above that may still reach views through it.
    binding = null
    super.onDestroyView()
}

override fun onStart() {
    super.onStart()
    // The session's foreground flag follows onStart and onStop.
    getSessionViewModel().setForeground(true)
}

override fun onStop() {
    getSessionViewModel().setForeground(false)
    // Music is paused when the fragment stops, but the player is kept until onDestroyView releases
    // it.
    musicTrackController?.pausePlayback()
    super.onStop()
}

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // After recreation the restored child's tag gives back the version id; removePrefix leaves a
    // tag without the prefix unchanged, and no child gives null.
    val restoredRender = childFragmentManager.findFragmentById(R.id.fastWorkspaceFinalContainer)
    finalVersionId = restoredRender?.tag?.removePrefix("fast-final-version:")
    // In dance mode the tabs bar is sized from the root's width: 16 dp margins, a 343 dp width
    // cap, 40 dp height. At density 2 on a 720 px root: margin 32, width 720 − 64 = 656, cap 686,
    // so 656 px.
    val danceMode = agentKind == FastAgentKind.DANCE
    (binding!!.storyboard as FastStoryboardWorkspaceView).setDanceWorkspace(danceMode)
    if (danceMode) {
        val tabsRoot = binding!!.root as LinearLayout
        // Sizes are applied at once if the root already has a valid layout; otherwise they wait
        // for the next layout pass.
        if (tabsRoot.isLaidOut && !tabsRoot.isLayoutRequested) {
            val margin = dpToPx(16)
            val availableWidth = (tabsRoot.width - margin * 2).coerceAtLeast(0)
            val maxTabsWidth = dpToPx(343)
            val tabs = binding!!.tabs as LinearLayout
            (tabs.layoutParams as LinearLayout.LayoutParams).apply {
                width = availableWidth.coerceAtMost(maxTabsWidth)
                height = dpToPx(40)
                marginStart = margin
                marginEnd = margin
                topMargin = margin
                bottomMargin = dpToPx(20)
                gravity = Gravity.CENTER_HORIZONTAL
            }.let(tabs::setLayoutParams)
        } else {
            tabsRoot.doOnLayout {
                val margin = dpToPx(16)
                val availableWidth = (tabsRoot.width - margin * 2).coerceAtLeast(0)
                val maxTabsWidth = dpToPx(343)
                val tabs = binding!!.tabs as LinearLayout
                (tabs.layoutParams as LinearLayout.LayoutParams).apply {
                    width = availableWidth.coerceAtMost(maxTabsWidth)
                    height = dpToPx(40)
                    marginStart = margin
                    marginEnd = margin
                    topMargin = margin
                    bottomMargin = dpToPx(20)
                    gravity = Gravity.CENTER_HORIZONTAL
                }.let(tabs::setLayoutParams)
            }
        }
    }
    // Both tabs get accessible click handling and become modal roots of the workspace root view.
    listOf(binding!!.conversationTab as LinearLayout, binding!!.storyboardTab as LinearLayout).forEach(AccessibilityHelper::setupClickable)
    (binding!!.conversationTab as LinearLayout).setOnClickListener(TabClickListener(this, 0))
    (binding!!.storyboardTab as LinearLayout).setOnClickListener(TabClickListener(this, 1))
    ViewUtils.registerModalRoots(
        rootView = binding!!.root as LinearLayout,
        modalRoots = listOf(binding!!.conversationTab as LinearLayout, binding!!.storyboardTab as LinearLayout),
    )
    (binding!!.storyboard as FastStoryboardWorkspaceView).setOnRetry(getSessionViewModel()::reconnect)
    updateTabVisibility()
    val storyboardView = binding!!.storyboard as FastStoryboardWorkspaceView
    // onChanged reads the tracker through the field and the binding through a safe cast, so a late
    // callback after teardown shows an empty map or nothing.
    feedbackController = FeedbackStateTracker(
        feedbackStore = feedbackStore,
        scope = viewLifecycleOwner.lifecycleScope,
        onChanged = {
            (binding?.storyboard as? FastStoryboardWorkspaceView)?.setFeedbackStates(feedbackController?.submittedStates.orEmpty())
        },
    )
    // The storyboard locks reference interaction while this controller reports a mutation in
    // progress.
    val controller = FastReferenceEditController(
        service = referenceService,
        scope = viewLifecycleOwner.lifecycleScope,
    )
    referenceController = controller
    storyboardView.setReferenceInteractionLocked(controller::isMutating)
    // The media preview dialog lives in the child fragment manager; its card action opens the
    // reference edit dialog.
    storyboardView.setOnMediaPreview { card, preview ->
        mediaPreviewDialog = FastWorkspaceMediaPreviewDialogFragment.newInstance(card, preview).also {
            it.onCardAction = ::showReferenceEditDialog
            it.show(childFragmentManager, FastWorkspaceMediaPreviewDialogFragment.TAG)
        }
    }
    storyboardView.setOnFeedback { card: FastWorkspaceContentCard, upvote -> submitWorkspaceFeedback(card, upvote) }
    // Runs for the view's lifetime: every reference state is drawn on the storyboard, and non-null
    // states also go to the render collector.
    viewLifecycleOwner.lifecycleScope.launch {
        controller.state.collect { state ->
            (binding?.storyboard as? FastStoryboardWorkspaceView)?.renderReference(state)
            state?.let { FastWorkspaceRenderCollector(this@FastWorkspaceHostFragment, 1).emit(it) }
        }
    }
    // Each prompt change asks for a suggestion for the serialized document; a null suggestion is
    // shown as an empty string.
    val autocomplete = PromptAutocompleteController(
        service = promptAutocompleteService,
        scope = viewLifecycleOwner.lifecycleScope,
    )
    promptAutocompleteController = autocomplete
    val conversationView = binding!!.conversation as FastAgentChatView
    conversationView.onSendText = getSessionViewModel()::sendMessage
    conversationView.onStop = getSessionViewModel()::stopStreaming
    conversationView.onAutoChanged = getSessionViewModel()::setStreaming
    conversationView.onRetry = getSessionViewModel()::reconnect
    conversationView.onAttachmentRemoved = getSessionViewModel()::removeAttachment
    // The picker's MIME filter comes from the requested attachment type.
    conversationView.onAttachmentRequested = { request -> attachmentPickerLauncher.launch(attachmentMimeType(request)) }
    conversationView.onRequestChanges = { conversationView.requestFocus() }
    conversationView.onStoryboardRequested = { setActiveTab(FastWorkspaceTab.STORYBOARD) }
    conversationView.setOnCreditsRecharge { paymentGate?.openRecharge(requireActivity()) }
    conversationView.onPromptChanged = { document ->
        autocomplete.requestSuggestions(document.serialize()) { suggestion -> conversationView.setExternalSuggestion(suggestion.orEmpty()) }
    }
    // The player factory reads musicTrackController and its currentSession with `!!`, so it
    // expects to be called after the assignment below and while a session is set.
    val musicController = MusicPlaybackController(
        scope = viewLifecycleOwner.lifecycleScope,
        waveformService = waveformService,
        playerFactory = { context ->
            val owner = musicTrackController!!
            MusicPlayer(context.applicationContext, PlaybackSession(owner, owner.playbackToken, owner.currentSession!!))
        },
    )
    musicTrackController = musicController
    storyboardView.musicTrackView.onPlayPause = { musicController.playPause() }
    storyboardView.musicTrackView.onSegmentSelected = musicController::seekToSegment
    storyboardView.musicTrackView.onFeedback = { identity: FastWorkspaceContentIdentity, upvote ->
        submitWorkspaceFeedback(identity, upvote)
    }
    viewLifecycleOwner.lifecycleScope.launch {
        musicController.state.collect(::updateTrackPreviewPlaybackState)
    }
    // Render state updates are collected by collectCoordinator in the view lifecycle scope, so
    // they stop with the view.
    val renderController = FastFinalRenderViewModel(
        renderService = getRenderService(),
        scope = viewLifecycleOwner.lifecycleScope,
        analytics = analyticsService,
        provenanceStore = provenanceStore,
    )
    finalRenderController = renderController
    viewLifecycleOwner.lifecycleScope.launch { collectCoordinator(renderController) }
    finalMediaProvider = musicController.playerFactory
    paymentGate = UpgradePromptChecker(paymentService)
    // A blank or absent thread id opens no thread.
    val requestedThreadId = requireArguments().getString("fast_workspace_thread_id").orEmpty()
    if (requestedThreadId.isNotBlank()) {
        getSessionViewModel().openThread(requestedThreadId)
    }
    // Session state collection starts last, after every controller above exists, so the first
    // emission finds them in place.
    viewLifecycleOwner.lifecycleScope.launch {
        getSessionViewModel().state.collect(FastWorkspaceRenderCollector(this@FastWorkspaceHostFragment, 0))
    }
}

private fun getSessionViewModel(): FastAgentSessionViewModel = sessionViewModel

/**
 * The reference-edit dialog for [card]: mode, extra references of its section and a prompt, whose
 * confirm submits the edit of the card's reference on the current thread (GenerateReferenceAction).
 */
internal fun showReferenceEditDialog(card: PreviewCard) {
    // Does nothing without a reference controller, an open thread or a storyboard view.
    val controller = referenceController ?: return
    val threadId = getSessionViewModel().state.value.threadId ?: return
    val storyboard = binding?.storyboard as? FastStoryboardWorkspaceView ?: return
    // If reading the section groups throws, the dialog offers only this card as a reference.
    val references = runCatching { storyboard.referenceImagesView.sectionGroups }.getOrDefault(listOf(card))
    val editor = ReferenceEditView(requireContext(), card.identity.itemId, references)
    val dialog = androidx.appcompat.app.AlertDialog.Builder(requireContext()).setView(editor).create()
    val submit = GenerateReferenceAction(controller, threadId, card.identity.itemId, card)
    // The edit is submitted before the dialog closes.
    editor.onConfirm = { mode, selectedIds, prompt ->
        submit(mode, selectedIds, prompt)
        dialog.dismiss()
    }
    editor.onDismiss = dialog::dismiss
    dialog.show()
}

/**
 * Binds the stored track details, which may be null, with the latest playback state.
 */
internal fun updateTrackPreviewPlaybackState(state: MusicTrackUiState) {
    (binding?.storyboard as? FastStoryboardWorkspaceView)?.musicTrackView?.bindTrack(musicTrackDetails, state)
}

/**
 * Both resolvers run on every state; each returns at once unless its awaiting flag is set.
 */
internal fun onStoryboardUiState(state: FastFinalRenderUiState) {
    resolvePendingWatermarkDownload(state)
    resolvePendingRenderDownload(state)
}

// Each picked file is staged into the cache and handed to the session as an upload.
private fun stageAttachments(uris: List<Uri>) {
    // An empty pick stages nothing.
    if (uris.isEmpty()) return
    // Picked files are copied into the cache directory and each one is uploaded through the
    // session view model.
    val stager = AttachmentStager(requireContext().contentResolver, requireContext().cacheDir, getSessionViewModel()::uploadAttachment)
    // The upload runs in the view lifecycle scope, so it is cancelled if the view is destroyed
    // first.
    viewLifecycleOwner.lifecycleScope.launch { UploadChatAttachmentsAction(uris, this@FastWorkspaceHostFragment, stager).invoke() }
}

internal fun attachmentMimeType(type: FastAttachmentType): String = when (type) {
    FastAttachmentType.IMAGE -> "image/*"
    FastAttachmentType.MUSIC -> "audio/*"
    FastAttachmentType.VIDEO -> "video/*"
    // Documents allow every type.
    FastAttachmentType.DOCUMENT -> "*/*"
}

private fun getRenderService(): FastFinalRenderService = renderService

fun setActiveTab(tab: FastWorkspaceTab) {
    if (activeTab == tab) return
    val openingConversation = tab == FastWorkspaceTab.CONVERSATION
    activeTab = tab
    updateTabVisibility()
    // Feedback init is posted to the conversation view, so it runs after the tab switch is applied
    // and reads the thread id current at that time.
    if (openingConversation) (binding!!.conversation as FastAgentChatView).post {
        viewLifecycleOwner.lifecycleScope.launch {
            feedbackController?.init(getSessionViewModel().state.value.threadId)
        }
    }
}

internal fun updateTabVisibility() {
    // The tabs bar is always visible; exactly one of the two panes is visible, and its tab is
    // marked selected.
    val holder = binding ?: return
    (holder.tabs as LinearLayout).isVisible = true
    val conversation = activeTab == FastWorkspaceTab.CONVERSATION
    (holder.conversation as FastAgentChatView).isVisible = conversation
    (holder.storyboard as FastStoryboardWorkspaceView).isVisible = !conversation
    (holder.storyboardTab as LinearLayout).isSelected = !conversation
    (holder.conversationTab as LinearLayout).isSelected = conversation
}

/**
 * Safe to call repeatedly: it cancels the timer, clears the flag and removes the preview's pending
 * spinner.
 */
internal fun clearFinalDownloadInFlight() {
    downloadJob?.cancel()
    downloadJob = null
    downloadInFlight = false
    finalPreviewFragment()?.setDownloadPending(false)
}

/**
 * Clears every piece of final-video state, then removes the preview child; if the state is already
 * saved, the child stays in place.
 */
fun resetFinalPreview() {
    renderJob?.cancel()
    renderJob = null
    pendingRenderId = null
    finalVersionId = null
    awaitingWatermarkResult = false
    awaitingRenderResult = false
    setFinalPreviewActive(false)
    clearFinalDownloadInFlight()
    finalRequestKey = null
    finalRequest = null
    finalRenderController?.reset()
    if (!childFragmentManager.isStateSaved) {
        // An empty container leaves nothing to remove.
        val existing = childFragmentManager.findFragmentById(R.id.fastWorkspaceFinalContainer) ?: return
        (existing as? FastFinalPreviewFragment)?.reset()
        childFragmentManager.beginTransaction()
            .remove(existing)
            .commit()
    }
}

/**
 * Decides whether a waiting download may start. Failed always fails. With a ready URL: the preview
 * reporting failure fails, reporting shareable downloads, otherwise waits. Ready with no URL and
 * no active attempt fails. Everything else waits, including a ready URL before the preview
 * fragment exists.
 */
internal fun resolvePendingRenderDownload(state: FastFinalRenderUiState) {
    if (!awaitingRenderResult) return
    val readyUrl = state.readyUrl
    val renderState = state.renderState
    val fragment = finalPreviewFragment()
    val canDownload = readyUrl != null && fragment != null && fragment.isRenderedShareable(readyUrl)
    val needsRefresh = readyUrl != null && fragment != null && fragment.isRenderedFailed(readyUrl)
    val action = when {
        renderState is FastFinalRenderState.Failed -> FinalRenderAction.FAIL
        state.readyUrl != null -> when {
            needsRefresh -> FinalRenderAction.FAIL
            canDownload -> FinalRenderAction.DOWNLOAD
            else -> FinalRenderAction.WAIT
        }
        renderState is FastFinalRenderState.Ready && !state.renderAttemptActive -> FinalRenderAction.FAIL
        else -> FinalRenderAction.WAIT
    }
    when (action) {
        FinalRenderAction.WAIT -> Unit
        FinalRenderAction.DOWNLOAD -> {
            awaitingRenderResult = false
            // The URL is non-null here because DOWNLOAD requires canDownload, which checked it.
            confirmFinalRender(requireNotNull(readyUrl))
        }
        FinalRenderAction.FAIL -> {
            awaitingRenderResult = false
            clearFinalDownloadInFlight()
            showFinalDownloadError(state)
        }
    }
}

/**
 * Settles a download waiting for a watermarked render. A ready URL with watermark on waits until
 * the preview reports it failed or shareable. Without one, Ready with no active attempt or Failed
 * ends in an error.
 */
internal fun resolvePendingWatermarkDownload(state: FastFinalRenderUiState) {
    if (!awaitingWatermarkResult) return
    val current = state.current
    val readyUrl = state.readyUrl
    if (readyUrl != null && current?.watermark == true) {
        val fragment = finalPreviewFragment()
        if (fragment != null && fragment.isRenderedFailed(readyUrl)) {
            awaitingWatermarkResult = false
            clearFinalDownloadInFlight()
            showFinalDownloadError(state)
            return
        }
        if (fragment != null && fragment.isRenderedShareable(readyUrl)) {
            awaitingWatermarkResult = false
            // Goes straight to downloadFinalVideo, skipping confirmFinalRender, so no second
            // credit check runs here.
            downloadFinalVideo(readyUrl)
            return
        }
    } else {
        val renderState = state.renderState
        if (renderState is FastFinalRenderState.Ready && !state.renderAttemptActive) {
            awaitingWatermarkResult = false
            clearFinalDownloadInFlight()
            showFinalDownloadError(state)
            return
        }
        if (renderState is FastFinalRenderState.Failed) {
            awaitingWatermarkResult = false
            clearFinalDownloadInFlight()
            showFinalDownloadError(state)
        }
    }
}

/** Render again: the current request starts a new render attempt. */
override fun rerenderFast(scope: FastRenderScopeKey?) {
    val request = finalRequest ?: return
    finalRenderController?.requestProcessing(request)
}

/** Opens the final video in the web editor for this thread and flow, at this origin and in the app's language. */
override fun editFastFinal() {
    // The thread comes from the final request, else from a non-blank argument; with neither the
    // editor is not opened.
    val threadId = finalRequest?.threadId ?: requireArguments().getString("fast_workspace_thread_id")?.takeIf { it.isNotBlank() } ?: return
    // Analytics gets a hash of the thread id, not the raw id.
    analyticsService.log(FastAnalyticsEvent.EDITOR_OPENED, mapOf(FastAnalyticsParameter.THREAD_HASH to FastAnalyticsIds.threadHash(threadId), FastAnalyticsParameter.FLOW_INDEX to finalRequest?.flowIndex))
    val language = languageService.currentLanguage.value
    startActivity(
        Intent(requireContext(), FastEditorWebViewActivity::class.java)
            .putExtra("fast_editor_thread_id", threadId)
            .putExtra("fast_editor_flow_index", finalRequest?.flowIndex)
            .putExtra("fast_editor_source_type", "mv-new-framework")
            .putExtra("fast_editor_source_agent", "fb_agentic_ai_da")
            .putExtra("fast_editor_locale", if (language == AppLanguage.CHINESE_TRADITIONAL) "tw" else language.code)
            .putExtra("fast_editor_base_url", config.apienv.ApiEnv.configuredLocalOrigin() ?: "https://app.example/"),
    )
}

/** A ready render downloads at once; otherwise a render is requested and the download waits for it. */
override fun downloadFastFinal() {
    // A ready URL still goes through confirmFinalRender and its checks.
    val url = finalRenderController?.uiState?.value?.readyUrl
    if (url != null) {
        confirmFinalRender(url)
        return
    }
    // Without a request there is nothing to render, so the tap does nothing.
    val request = finalRequest ?: return
    awaitingRenderResult = true
    finalRenderController?.requestProcessing(request)
}

/** Copies the downloadable final video's link. */
override fun shareFastFinal() {
    // Shares only a URL that would also pass the download check.
    val url = finalRenderController?.uiState?.value?.readyUrl
    if (url == null || !canDownloadFinal(url)) {
        Toast.makeText(requireContext(), R.string.fast_final_render_required, Toast.LENGTH_SHORT).show()
        return
    }
    val copied = clipboardService.copyLink("app-final-video", url)
    // A failed copy shows the generic final error toast.
    Toast.makeText(requireContext(), if (copied) R.string.fast_final_link_copied else R.string.fast_final_error, Toast.LENGTH_SHORT).show()
}

internal fun finalPreviewFragment(): FastFinalPreviewFragment? =
    childFragmentManager.findFragmentById(R.id.fastWorkspaceFinalContainer) as? FastFinalPreviewFragment

/**
 * True only when all of these hold: request, controller, state, current record and a Ready render
 * exist; the config identity matches the request; the rendered record and URL equal the current
 * ones; the watermark matches when one is requested; readyUrl is this URL; nothing is dirty or
 * rendering; and the preview reports it shareable. A requested watermark of false with a current
 * watermark of true returns false.
 */
internal fun canDownloadFinal(url: String): Boolean {
    val request = finalRequest ?: return false
    val watermark = request.watermark
    val controller = finalRenderController ?: return false
    val state = controller.uiState.value ?: return false
    val current = state.current ?: return false
    val ready = state.renderState as? FastFinalRenderState.Ready ?: return false
    if (state.configIdentity != request.identity()) return false
    if (ready.rendered.recordId != current.recordId || ready.rendered.url != current.url) return false
    val repeatable = watermark == null || current.watermark == watermark
    val videoReady = state.readyUrl == url
    val generating = state.dirty || state.renderAttemptActive
    if (!repeatable || !videoReady || generating) return false
    return finalPreviewFragment()?.isRenderedShareable(url) == true
}

/**
 * Runs only while STARTED and before the state is saved; otherwise it waits for STARTED and calls
 * itself again, so every check runs anew.
 */
internal fun downloadFinalVideo(url: String) {
    val lifecycle = viewLifecycleOwner.lifecycle
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && !childFragmentManager.isStateSaved) {
        // Checked again because the render state may have changed since the user tapped.
        if (!canDownloadFinal(url)) {
            clearFinalDownloadInFlight()
            Toast.makeText(requireContext(), R.string.fast_final_render_required, Toast.LENGTH_SHORT).show()
            return
        }
        val accepted = DownloadScheduler.download(
            context = requireContext(),
            fm = childFragmentManager,
            url = url,
            fileName = "acme-final.mp4",
            openWhenDone = false,
            destination = DownloadDestination.FILES,
            progressTag = "fast_final_download_progress",
            onComplete = ::clearFinalDownloadInFlight,
        )
        // A null result means the scheduler did not take the download, so the pending state is
        // cleared and a failure toast is shown.
        if (accepted == null) {
            clearFinalDownloadInFlight()
            Toast.makeText(requireContext(), R.string.create_download_failed, Toast.LENGTH_SHORT).show()
            return
        }
        downloadJob?.cancel()
        // The safety timer clears the in-flight state after the timeout even if onComplete is
        // never called.
        downloadJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(FastDownloadFlow.DOWNLOAD_SAFETY_TIMEOUT_MS)
            clearFinalDownloadInFlight()
        }
        return
    }
    viewLifecycleOwner.lifecycleScope.launch {
        lifecycle.withStarted { downloadFinalVideo(url) }
    }
}

/**
 * Prefers the latest saved merge config when its overlays fit the watermark path; otherwise it
 * rebuilds the render input on the IO dispatcher from the manifest and the task detail. Any load
 * or conversion failure returns null.
 */
internal suspend fun resolveFinalRenderRequest(
    threadId: String,
    flowIndex: String,
    manifest: FastFinalRawManifest?,
): FastFinalRenderRequest? {
    // A failed load is treated the same as having no config.
    val mergeConfig = getRenderService().loadLatestMergeConfig(FastMergeConfigQuery(threadId, flowIndex)).getOrNull()
    val styleConfig = mergeConfig?.styleConfig
    if (styleConfig != null && styleConfig.overlayFitsWatermarkPath()) {
        val watermark = resolveWatermark(threadId, flowIndex)
        return FastFinalRenderRequest(threadId, threadId, flowIndex, styleConfig, watermark)
    }
    // Otherwise rebuild the render input from the raw manifest.
    val input = withContext(Dispatchers.IO) {
        val aliases = manifestUrlAliases(manifest, threadId, flowIndex)
        val durations = manifestVideoDurations(manifest, threadId, flowIndex)
        val total = singleVideoDuration(manifest, threadId, flowIndex, null)
        // An empty flow index selects the legacy task detail; any other selects the versioned
        // detail for that flow.
        if (flowIndex.isEmpty()) {
            getRenderService().loadLegacyTaskDetail(FastLegacyTaskDetailQuery(threadId))
                .mapCatching { detail -> fromLegacyTaskDetail(detail, total, durations, aliases) }
        } else {
            getRenderService().loadVersionedTaskDetail(FastVersionedTaskDetailQuery(threadId, flowIndex))
                .mapCatching { detail -> fromVersionedTaskDetail(detail, total, durations, aliases) }
        }
    }.getOrNull() ?: return null
    return FastFinalRenderRequest(threadId, threadId, flowIndex, input.config, input.watermark)
}

/**
 * Starts from the provenance store, where a throw counts as unknown; with a flow index that value
 * is final.
 */
private suspend fun resolveWatermark(threadId: String, flowIndex: String?): Boolean? {
    var watermark = runCatching { provenanceStore.creationWatermark(threadId, flowIndex) }.getOrNull()
    if (!flowIndex.isNullOrEmpty()) return watermark
    // For a null or empty flow index, the legacy detail's watermark replaces the stored value
    // whenever the detail has one.
    val detail = getRenderService().loadLegacyTaskDetail(FastLegacyTaskDetailQuery(threadId)).getOrNull()
    detail?.videoInfo?.watermark?.let { watermark = it }
    return watermark
}

// True when the saved style config can be rendered as is; false when its AI video overlays
// all share one source duration or nearly equal frame counts and the manifest must be used instead.
private fun FastRenderStyleConfig.overlayFitsWatermarkPath(): Boolean {
    // A root that is not an object, or has no overlays array, fits.
    val root = value as? FastJsonValue.ObjectValue ?: return true
    val videos = (root.values["overlays"] as? FastJsonValue.ArrayValue)?.values?.mapNotNull { overlay ->
        (overlay as? FastJsonValue.ObjectValue)?.takeIf { value -> (value.values["type"] as? FastJsonValue.StringValue)?.value == "video" }
    } ?: return true
    // Zero or one video overlay fits.
    if (videos.size <= 1) return true
    // Any video with a non-zero start offset or a speed other than 1 fits.
    if (videos.any { (FastJsonNumbers.readDouble(it, "videoStartTime") ?: 0.0) != 0.0 || (FastJsonNumbers.readDouble(it, "speed") ?: 1.0) != 1.0 }) return true
    // Any video whose assetSource is present but not "ai" fits.
    if (videos.any { it.values.containsKey("assetSource") && ((it.values["assetSource"] as? FastJsonValue.StringValue)?.value != "ai") }) return true
    val sourceDurations = videos.map { FastJsonNumbers.readDouble(it, "mediaSrcDuration") }
    val sourceDuration = sourceDurations.firstOrNull()
    // Every video with the same non-null source duration does not fit; if the first is null the
    // checks go on.
    if (sourceDuration != null && sourceDurations.all { it == sourceDuration }) return false
    // The frame rate defaults to 30 when missing or zero.
    val fps = FastJsonNumbers.readNumber(root, "fps")?.takeIf { it != 0.0 } ?: 30.0
    // A missing or non-positive frame count on any video ends the check as fitting.
    val durations = videos.map { video ->
        FastJsonNumbers.readDouble(video, "durationInFrames")?.takeIf { it > 0.0 } ?: return true
    }
    for ((video, frames) in videos.zip(durations)) {
        val sourceSeconds = FastJsonNumbers.readDouble(video, "mediaSrcDuration")?.takeIf { it > 0.0 } ?: return true
        val required = sourceSeconds * fps
        // Each video's frame count must lie within 1 of its rounded source frames: 4.0 s at 30 fps
        // gives 120, so 119 to 121 pass and 122 fits at once; a non-finite product also fits.
        if (!(abs(required) <= Double.MAX_VALUE) || !(abs(frames - floor(required + 0.5)) <= 1.0)) return true
    }
    // Fits only when frame counts spread by more than one frame: 120 and 150 fit, while 120 and
    // 121 do not.
    return durations.max() - durations.min() > 1.0
}
}
