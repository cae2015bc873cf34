/*
 * Shows the final preview of a fast creation flow, plays it through a player owned by the view
 * model, and turns the preview, playback and render state into every control on the screen.
 * onCreate builds a preview request from the fragment arguments. onViewCreated wires the controls
 * and, unless the same request is already loading or showing, resets the view model and starts
 * loading the preview. Every state the view model emits goes through render, which redraws the
 * whole screen and logs analytics. The parent host pushes render progress, download status and new
 * render scopes into the fragment, and each of these redraws from the last stored state.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import adaptive.BackBehavior
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceHostFragment
import com.jalderel.ai.feature.create.fast.workspace.requestFinalRender
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.final_.FastFinalPreviewState
import com.jalderel.ai.spec.fast.final_.FastFinalRenderState
import com.jalderel.ai.spec.fast.final_.FastMergeFlowIndex
import com.jalderel.ai.spec.fast.final_.FastRenderIdentity
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import com.jalderel.ai.spec.fast.final_.FastServerConfigMatch
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsIds
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import databinding.FragmentFastFinalPreviewBinding
import feedback.ClickFeedback
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.di.MetadataDecoder.Companion.applyTouchTargets as expandTouchTargets

internal class FastFinalPreviewFragment : AdaptiveBaseFragment(), FastBackActionProvider {
    /**
     * Built on first use, when the viewModels delegate asks for a factory to create the view
     * model.
     */
    private val previewFactory by lazy(LazyThreadSafetyMode.NONE) {
        fastFinalPreviewViewModelFactory()
    }
    /**
     * Resolved lazily, so the analytics service is only looked up once render first logs an event.
     */
    private val analytics by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AnalyticsServiceProvider(this)() }
    private val previewViewModel: FastFinalPreviewViewModel by viewModels(factoryProducer = { previewFactory })
    /**
     * Non-null only between onCreateView and onDestroyView; render returns early when it is null.
     */
    internal var binding: FragmentFastFinalPreviewBinding? = null
    private var host: FastFinalHost? = null
    /**
     * Built once in onCreate from the arguments; updateRenderScope later swaps only its render
     * scope.
     */
    private var request: FastFinalPreviewRequest? = null
    /**
     * The last state passed to render, kept so setDownloadPending and updateRenderState can redraw
     * without a new emission.
     */
    private var uiState = FastFinalPreviewUiState()
    /**
     * Render progress pushed by the host through updateRenderState; it drives the render, download
     * and share controls.
     */
    private var renderState = FastFinalRenderUiState()
    /**
     * True while the user drags the seek bar, so render does not move the thumb under their
     * finger.
     */
    internal var seeking = false
    /**
     * Key of the last manifest's video list; render asks the workspace host for a final render
     * only when this key changes.
     */
    private var lastVideosKey: String? = null
    /**
     * Key of the last preview source logged to analytics, so each distinct source is logged only
     * once.
     */
    private var lastSourceKey: String? = null
    private var sourceLoading = false
    /**
     * While true, render keeps the download button disabled even when a finished render is shown.
     */
    private var downloadPending = false

    override val backPressPolicy get() = BackBehavior.PROCEED

    /** True when the rendered MP4 that is currently shown is the finished render result. */
    fun isRenderedReady(renderProcessing: Boolean): Boolean {
        // All four conditions must hold: the shown MP4 is playable, no render is processing or
        // being attempted, the render state is Ready, and its ready URL is the URL now playing. A
        // Ready render whose URL differs from the playing one, for example after a switch, does
        // not count.
        if (uiState.isRenderedPlayable && !renderProcessing) {
            val current = renderState
            if (!current.renderAttemptActive && current.renderState is FastFinalRenderState.Ready &&
                current.readyUrl == uiState.currentRenderedUrl
            ) {
                return true
            }
        }
        return false
    }

    /**
     * A missing argument, or a name that is not a FastAgentKind constant, falls back to
     * STORYBOARD, because runCatching turns the exception from valueOf into null.
     */
    fun agentKind(): FastAgentKind =
        arguments?.getString(AgentKindKey)
            ?.let { kind -> runCatching { FastAgentKind.valueOf(kind) }.getOrNull() }
            ?: FastAgentKind.STORYBOARD

    fun viewModel(): FastFinalPreviewViewModel = previewViewModel

    /**
     * Only the URL that is currently playing can count as failed; any other URL returns false even
     * if playback failed.
     */
    fun isRenderedFailed(url: String) =
        uiState.currentRenderedUrl == url && (uiState.mp4PlaybackFailed || uiState.renderedSwitchFailed)

    /**
     * Passes whether a render is processing, so a Processing render state makes any URL not
     * shareable.
     */
    fun isRenderedShareable(url: String) =
        uiState.currentRenderedUrl == url && isRenderedReady(renderState.renderState is FastFinalRenderState.Processing)

    /**
     * Returns the fragment and view model to an empty state. Bumping the generation before
     * cancelling the jobs gives any load still in flight an old generation number. Clearing
     * lastVideosKey lets the next manifest request a final render again.
     */
    fun reset() {
        downloadPending = false
        sourceLoading = false
        lastVideosKey = null
        val viewModel = viewModel()
        val player = viewModel.player
        viewModel.generation += 1L
        viewModel.loadJob?.cancel()
        viewModel.renderJob?.cancel()
        viewModel.request = null
        viewModel.rawManifest = null
        viewModel.renderedMp4 = null
        viewModel.pendingMp4 = null
        (childFragmentManager.findFragmentByTag(FullscreenTag) as? FastFinalFullscreenPlayerDialogFragment)?.dismissAllowingStateLoss()
        // Media is cleared and partial downloads are deleted before the new empty state is
        // emitted, so the observer never sees a blank state while old media is still attached.
        player.clearMedia()
        viewModel.rawAssetLoader.deletePartialFiles()
        viewModel._state.value = FastFinalPreviewUiState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments.
        val args = requireArguments()
        // A missing thread id becomes an empty string; render then disables the edit button,
        // because it checks for a blank thread id.
        val threadId = args.getString(ThreadIdKey).orEmpty()
        val flowIndex = args.getString(FlowIndexKey)
        // A blank or missing identity gives no render scope. Without a scope render disables the
        // render button, since canClick needs one.
        val identity = args.getString(RenderIdentityKey)?.takeIf { it.isNotBlank() }?.let(::FastRenderIdentity)
        // Stays null when the key is absent, so a missing watermark flag is kept apart from an
        // explicit false.
        val watermark = args.takeIf { it.containsKey(RenderWatermarkKey) }?.getBoolean(RenderWatermarkKey)
        // An asset preview is built only when both the URL and the id are non-blank; if either is
        // missing there is no asset preview.
        val assetPreview = args.getString(AssetPreviewUrlKey)?.takeIf { it.isNotBlank() }?.let { url ->
            args.getString(AssetPreviewIdKey)?.takeIf { it.isNotBlank() }?.let { id -> FastFinalAssetRenderedPreview(id, url) }
        }
        val scope = identity?.let { FastRenderScopeKey(threadId, flowIndex, it, watermark) }
        // The request starts with no rendered candidates; updateRenderScope can later replace the
        // scope.
        request = FastFinalPreviewRequest(threadId, flowIndex, scope, emptyList(), assetPreview)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val currentBinding = FragmentFastFinalPreviewBinding.inflate(inflater, container, false)
        binding = currentBinding
        return currentBinding.root
    }

    override fun onDestroyView() {
        // The player view is detached while the binding still exists, so the player survives the
        // view and is not left holding a destroyed view.
        binding?.let { viewModel().detachPlayerView(it.fastFinalPlayerView) }
        binding = null
        host = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Calling viewModel here creates the view model if it does not exist yet, since the
        // viewModels delegate is lazy.
        viewModel()
    }

    override fun onStop() {
        // Playback pauses whenever the fragment stops, and the player stays in the view model for
        // when it returns.
        viewModel().player.pause()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        host = parentFragment as? FastFinalHost
        val agentKind = agentKind()
        // The DANCE layout drops the title icon, lets the card wrap its content, gives the player
        // frame a fixed aspect ratio with height 0 so the ratio decides its height, and shows the
        // video info block.
        if (agentKind == FastAgentKind.DANCE) {
            val currentBinding = binding
            checkNotNull(currentBinding)
            currentBinding.fastFinalTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            currentBinding.fastFinalCard.layoutParams = currentBinding.fastFinalCard.layoutParams.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            currentBinding.fastFinalPlayerFrame.layoutParams =
                (currentBinding.fastFinalPlayerFrame.layoutParams as ConstraintLayout.LayoutParams).apply {
                    height = 0
                    dimensionRatio = "690:388"
                    topMargin = resources.getDimensionPixelSize(R.dimen.fast_space_md)
                    bottomMargin = 0
                }
            currentBinding.fastFinalVideoInfo.layoutParams =
                (currentBinding.fastFinalVideoInfo.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = resources.getDimensionPixelSize(R.dimen.fast_final_dance_info_overlap)
                }
            currentBinding.fastFinalVideoInfo.visibility = View.VISIBLE
            // At a font scale above 1 the info block wraps its content, so larger text can make it
            // taller than its fixed layout height.
            if (resources.configuration.fontScale > 1f) {
                currentBinding.fastFinalVideoInfo.layoutParams = currentBinding.fastFinalVideoInfo.layoutParams.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        }
        // Safe to dereference here, because onViewCreated always runs after onCreateView has set
        // the binding.
        val currentBinding = binding!!
        viewModel().attachPlayerView(currentBinding.fastFinalPlayerView)
        val frame = currentBinding.fastFinalPlayerFrame
        // Touch targets can only be enlarged once the frame has its final size. If it is not laid
        // out yet, a listener retries on every layout change. The listener reads the binding fresh
        // each time and does nothing after the view is destroyed.
        if (frame.isLaidOut && !frame.isLayoutRequested) {
            expandTouchTargets(
                frame,
                listOf(currentBinding.fastFinalPlay, currentBinding.fastFinalMute, currentBinding.fastFinalFullscreen),
                resources.getDimensionPixelSize(R.dimen.fast_minimum_touch_target),
            )
        } else {
            frame.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                binding?.let { laidOut ->
                    expandTouchTargets(
                        laidOut.fastFinalPlayerFrame,
                        listOf(laidOut.fastFinalPlay, laidOut.fastFinalMute, laidOut.fastFinalFullscreen),
                        resources.getDimensionPixelSize(R.dimen.fast_minimum_touch_target),
                    )
                }
            }
        }
        listOf(
            currentBinding.fastFinalPlay,
            currentBinding.fastFinalMute,
            currentBinding.fastFinalFullscreen,
            currentBinding.fastFinalRender,
            currentBinding.fastFinalEdit,
            currentBinding.fastFinalDownload,
            currentBinding.fastFinalShare,
            currentBinding.fastFinalRetryRaw,
            currentBinding.fastFinalRetryMp4,
        ).forEach { ClickFeedback.install(it) }
        currentBinding.fastFinalPlay.setOnClickListener { viewModel().togglePlayPause() }
        currentBinding.fastFinalMute.setOnClickListener { viewModel().toggleMute() }
        // The dialog is shown under FullscreenTag, the tag that reset and request start use to
        // find and dismiss it.
        currentBinding.fastFinalFullscreen.setOnClickListener { FastFinalFullscreenPlayerDialogFragment().show(childFragmentManager, FullscreenTag) }
        currentBinding.fastFinalRetryRaw.setOnClickListener { viewModel().retryRawPlayback() }
        currentBinding.fastFinalRetryMp4.setOnClickListener { viewModel().retryRenderedPlayback() }
        // Rerendering uses the render scope of this fragment's request.
        currentBinding.fastFinalRender.setOnClickListener { host?.rerenderFast(request?.renderScope) }
        currentBinding.fastFinalEdit.setOnClickListener { host?.editFastFinal() }
        currentBinding.fastFinalDownload.setOnClickListener { host?.downloadFastFinal() }
        currentBinding.fastFinalShare.setOnClickListener { host?.shareFastFinal() }
        // Only the end of a drag seeks. Progress is on a per-mille scale of the duration: with a
        // duration of 90000 ms, a progress of 500 seeks to 45000 ms.
        currentBinding.fastFinalSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // The Int progress is multiplied by the Long duration, so the product is computed
                // as a Long and does not overflow for long videos.
                viewModel().seek((seekBar?.progress ?: 0) * viewModel().uiState.value.durationMs / 1000L)
            }
        })
        request?.let { startRequest ->
            val viewModel = viewModel()
            val player = viewModel.player
            // The same request is not restarted while it is still loading or already shows a preview.
            if (viewModel.request == startRequest) {
                val loadJob = viewModel.loadJob
                // The && binds tighter than ||, so the request is skipped when its load job is
                // still active, or when a preview is already available whatever the job state is.
                if (loadJob != null && loadJob.isActive || viewModel.uiState.value.isPreviewAvailable) {
                    return@let
                }
            }
            // The view model's generation is bumped here and in reset, so each load started gets a
            // new number. loadPreview receives the number of its own start.
            val generation = ++viewModel.generation
            viewModel.request = startRequest
            viewModel.rawManifest = null
            viewModel.renderedMp4 = null
            viewModel.pendingMp4 = null
            // Old jobs are cancelled only after the new request and cleared media are in place, so
            // nothing from the previous request stays in the view model.
            viewModel.loadJob?.cancel()
            viewModel.renderJob?.cancel()
            // Play and pause requests left over from the previous request are dropped before
            // pausing, so the new preview does not act on them.
            player.playRequested = false
            player.pauseRequested = false
            player.pause()
            (childFragmentManager.findFragmentByTag(FullscreenTag) as? FastFinalFullscreenPlayerDialogFragment)?.dismissAllowingStateLoss()
            // Starts in a loading state with 0 of 0 assets resolved and playback preparing, so
            // render shows the spinner and progress text at once.
            viewModel._state.value = FastFinalPreviewUiState(
                preview = FastFinalPreviewState.RawLoading(0, 0),
                playbackStatus = PlaybackStatus.PREPARING,
            )
            // The load runs in the view model scope, so it outlives view recreation. It is stored
            // in loadJob so that a restart or reset can cancel it.
            viewModel.loadJob = viewModel.viewModelScope.launch {
                viewModel.loadPreview(generation, startRequest)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs in the view lifecycle scope and stops when the view is destroyed, so
            // emissions never reach a cleared binding.
            viewModel().uiState.collect(FastFinalRenderStateCollector(this@FastFinalPreviewFragment, 1))
        }
    }

    /**
     * Redraws every control from one state snapshot together with the render state, the download
     * flag and the request. errorRes starts as the rendered-playback error and is changed below
     * only when no rendered failure is present.
     */
    fun render(t: FastFinalPreviewUiState) {
        var errorRes: Int? = R.string.fast_final_error_rendered
        // Without a binding the state is dropped and not stored in uiState, so a later redraw uses
        // the last state that was actually shown.
        val currentBinding = binding ?: return
        uiState = t
        val requested = request
        val raw = t.preview
        if (requested != null) {
            val flowIndex = requested.flowIndex
            // Each kind of source gives a name, an asset count and an id. For raw previews the
            // count is the videos plus the music track: three videos give 4. A rendered MP4 counts
            // as one asset, with its record id as the id.
            val source = when (raw) {
                is FastFinalPreviewState.RawReady -> {
                    val videos = raw.manifest.videos
                    val videoIds = videos.joinToString("|") { it.identity.orEmpty() }
                    Triple("raw", videos.size + 1, "$videoIds|${raw.manifest.music.identity ?: ""}")
                }
                is FastFinalPreviewState.Mp4Ready -> Triple(
                    if (raw.dirty) "rendered_stale" else "rendered_current",
                    1,
                    raw.rendered.recordId.toString(),
                )
                else -> null
            }
            if (source != null) {
                val (sourceName, assetCount, sourceId) = source
                val threadHash = FastAnalyticsIds.threadHash(requested.threadId)
                // The key joins the thread hash, flow index, source name and source id with
                // colons, using empty strings for missing parts. A change to any of them, such as
                // a stale render becoming current, logs again.
                val key = listOf(threadHash ?: "", flowIndex ?: "", sourceName, sourceId).joinToString(":")
                // Each distinct preview source is reported once.
                if (lastSourceKey != key) {
                    lastSourceKey = key
                    analytics.log(
                        FastAnalyticsEvent.FINAL_PREVIEW_READY,
                        mapOf(
                            FastAnalyticsParameter.THREAD_HASH to threadHash,
                            FastAnalyticsParameter.FLOW_INDEX to flowIndex,
                            FastAnalyticsParameter.SOURCE to sourceName,
                            FastAnalyticsParameter.ASSET_COUNT to assetCount,
                        ),
                    )
                }
            }
        }
        val refreshing = t.isSwitchingRendered
        val renderedUrl = t.currentRenderedUrl
        val mp4Failed = t.mp4PlaybackFailed
        val switchFailed = t.renderedSwitchFailed
        val playbackStatus = t.playbackStatus
        val manifest = (raw as? FastFinalPreviewState.RawReady)?.manifest
        if (manifest != null) {
            // The key is the string form of every video in the manifest, so any change in the
            // video list counts as a new manifest.
            val key = manifest.videos.joinToString("|") { it.toString() }
            if (lastVideosKey != key) {
                lastVideosKey = key
                host?.let { currentHost ->
                    // The workspace host loads the raw assets once for a manifest of its own thread.
                    val fragment = currentHost as FastWorkspaceHostFragment
                    if (fragment.finalRequest == null) {
                        val assetsKey = fragment.finalRequestKey
                        if (assetsKey != null) {
                            val workspaceThreadId = fragment.requireArguments().getString("fast_workspace_thread_id")
                                ?.takeIf { !it.isBlank() }
                            if (workspaceThreadId != null && manifest.threadId == workspaceThreadId) {
                                fragment.pendingRenderId = assetsKey
                                fragment.setFinalPreviewActive(true)
                                // Any earlier render job of the workspace is cancelled first, so
                                // only the render for this manifest keeps running. It runs in the
                                // workspace's view lifecycle scope.
                                fragment.renderJob?.cancel()
                                fragment.renderJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
                                    fragment.requestFinalRender(manifest, assetsKey, workspaceThreadId)
                                }
                            }
                        }
                    }
                }
            }
        }
        val context = currentBinding.root.context
        val sourceText = context.getString(
            when (t.sourceKind.ordinal) {
                0 -> R.string.fast_final_source_loading
                1 -> R.string.fast_final_source_raw
                2 -> R.string.fast_final_post_production
                3 -> R.string.fast_final_source_stale
                else -> throw NoWhenBranchMatchedException()
            },
        )
        currentBinding.fastFinalSource.text = sourceText
        val rawLoading = raw is FastFinalPreviewState.RawLoading
        // Loading covers three cases: raw assets still loading, a switch to a rendered MP4 in
        // progress, or the player still preparing.
        val loading = rawLoading || refreshing || playbackStatus == PlaybackStatus.PREPARING
        currentBinding.fastFinalPlayerView.visibility = if (t.isPreviewAvailable) View.VISIBLE else View.INVISIBLE
        currentBinding.fastFinalLoading.visibility = when {
            !loading -> View.GONE
            // With animations disabled the spinner is hidden but keeps its layout space, rather
            // than being shown frozen.
            ValueAnimator.areAnimatorsEnabled() -> View.VISIBLE
            else -> View.INVISIBLE
        }
        currentBinding.fastFinalProgress.visibility = if (rawLoading) View.VISIBLE else View.GONE
        // The progress text is only rewritten while raw assets load; at other times the view is
        // hidden and keeps its last text.
        if (rawLoading) {
            currentBinding.fastFinalProgress.text =
                context.getString(R.string.fast_final_loading_progress, t.resolvedAssetCount, t.totalAssetCount)
        }
        val failed = raw is FastFinalPreviewState.Failed
        // A rendered-playback or switch failure keeps the rendered error. Otherwise a failed raw
        // preview gives the generic error, and no failure gives no error.
        if (!switchFailed && !mp4Failed) {
            errorRes = if (failed) R.string.fast_final_error else null
        }
        currentBinding.fastFinalError.visibility = if (errorRes == null) View.GONE else View.VISIBLE
        if (errorRes != null) {
            currentBinding.fastFinalError.text =
                if (failed && t.failedAssetIdentities.isNotEmpty()) {
                    context.getString(R.string.fast_final_error_with_items, t.failedAssetIdentities.joinToString(", "))
                } else {
                    context.getString(errorRes)
                }
        }
        // The MP4 retry is hidden unless a switch failed, or MP4 playback failed while a rendered
        // URL is known. The retry row is shown when either retry button is shown.
        val noRenderedRetry = !switchFailed && (!mp4Failed || renderedUrl.isNullOrBlank())
        currentBinding.fastFinalRetryRow.visibility = if (!failed && noRenderedRetry) View.GONE else View.VISIBLE
        currentBinding.fastFinalRetryRaw.visibility = if (failed) View.VISIBLE else View.GONE
        currentBinding.fastFinalRetryMp4.visibility = if (noRenderedRetry) View.GONE else View.VISIBLE
        // Both retries are disabled while anything is loading, so a retry cannot start a second
        // load on top of one in progress.
        currentBinding.fastFinalRetryRaw.isEnabled = !loading
        currentBinding.fastFinalRetryMp4.isEnabled = !loading
        val renderProcessing = renderState.renderState is FastFinalRenderState.Processing
        val processing = renderState.renderState as? FastFinalRenderState.Processing
        // Render progress is clamped to 0 through 1; it is null when the render state is not
        // Processing.
        val progress = processing?.progress?.coerceIn(0f, 1f)
        val previewPlayable = t.isRenderedPlayable
        val rawRendered = renderState
        // A render counts as running while it is processing or while an attempt is marked active,
        // even before progress arrives.
        val running = rawRendered.renderState is FastFinalRenderState.Processing || rawRendered.renderAttemptActive
        // The shown MP4 counts as rendered only when it is the Ready render's URL, checked by the
        // same rule as isRenderedReady. Download then replaces the render button.
        val rendered = previewPlayable && !running && rawRendered.renderState is FastFinalRenderState.Ready &&
            rawRendered.readyUrl == renderedUrl
        val canClick = request?.renderScope != null && !running && !sourceLoading
        val canShare = isRenderedReady(renderProcessing)
        val canDownload = !downloadPending && isRenderedReady(renderProcessing)
        currentBinding.fastFinalRender.visibility = if (rendered) View.GONE else View.VISIBLE
        currentBinding.fastFinalDownload.visibility = if (rendered) View.VISIBLE else View.GONE
        currentBinding.fastFinalRenderLabel.text = if (running) {
            // When no progress value exists the label shows 10 percent. A progress of 0.456 shows
            // 45, because toInt truncates.
            context.getString(R.string.fast_final_rendering_progress, ((progress ?: .1f) * 100f).toInt())
        } else {
            context.getString(R.string.fast_final_render_and_download)
        }
        currentBinding.fastFinalRenderLoading.visibility = if (running) View.VISIBLE else View.GONE
        currentBinding.fastFinalRenderIcon.visibility = if (running) View.GONE else View.VISIBLE
        currentBinding.fastFinalSuccess.visibility =
            if (t.isPreviewAvailable && !loading && errorRes == null) View.VISIBLE else View.GONE
        // While a render is running the button stays enabled at full alpha but is not clickable,
        // so it shows progress without accepting taps.
        currentBinding.fastFinalRender.isEnabled = canClick || running
        currentBinding.fastFinalRender.isClickable = canClick
        val editRequest = request
        currentBinding.fastFinalEdit.isEnabled = editRequest != null && !editRequest.threadId.isBlank()
        currentBinding.fastFinalDownload.isEnabled = canDownload
        currentBinding.fastFinalShare.isEnabled = canShare
        applyEnabledAlpha(currentBinding.fastFinalRender, canClick || running)
        applyEnabledAlpha(currentBinding.fastFinalEdit, currentBinding.fastFinalEdit.isEnabled)
        applyEnabledAlpha(currentBinding.fastFinalDownload, canDownload)
        applyEnabledAlpha(currentBinding.fastFinalShare, canShare)
        ViewCompat.setTooltipText(
            currentBinding.fastFinalRender,
            when {
                // The tooltip explains why the button is unavailable, checking source loading
                // first, then a running render; when it can be clicked there is no tooltip.
                canClick -> null
                sourceLoading -> context.getString(R.string.fast_final_source_loading)
                running -> context.getString(R.string.fast_final_rendering)
                else -> context.getString(R.string.fast_final_render_required)
            },
        )
        // Download and share share one tooltip: none when download is possible, the rendered error
        // after a failure, a render-required hint when idle, and otherwise the rendering message.
        val actionTooltip = when {
            canDownload -> null
            mp4Failed || switchFailed -> context.getString(R.string.fast_final_error_rendered)
            !running && !refreshing -> context.getString(R.string.fast_final_render_required)
            else -> context.getString(R.string.fast_final_rendering)
        }
        ViewCompat.setTooltipText(currentBinding.fastFinalDownload, actionTooltip)
        ViewCompat.setTooltipText(currentBinding.fastFinalShare, actionTooltip)
        // While running, the status repeats the progress label. A failed render shows no status.
        // With no render result, a render-required hint appears only when the state is dirty.
        val status = if (running) {
            context.getString(R.string.fast_final_rendering_progress, ((progress ?: .1f) * 100f).toInt())
        } else {
            when (renderState.renderState) {
                is FastFinalRenderState.Ready -> context.getString(R.string.fast_final_render_ready)
                is FastFinalRenderState.Failed -> null
                else -> if (!t.dirty) null else context.getString(R.string.fast_final_render_required)
            }
        }
        currentBinding.fastFinalRenderStatus.visibility = if (status == null) View.GONE else View.VISIBLE
        if (status != null) currentBinding.fastFinalRenderStatus.text = status
        val playing = playbackStatus == PlaybackStatus.PLAYING
        // Play and fullscreen need a preview that should be shown, while mute and seek only need
        // one that is available.
        currentBinding.fastFinalPlay.isEnabled = t.shouldShowPreview
        currentBinding.fastFinalPlay.setImageResource(
            if (playing) R.drawable.ic_lucide_pause else R.drawable.ic_fast_final_play_20,
        )
        currentBinding.fastFinalPlay.contentDescription =
            context.getString(if (playing) R.string.fast_final_pause else R.string.fast_final_play)
        // The play tooltip gives the reason play is disabled: loading first, then the current
        // error, then the generic error.
        ViewCompat.setTooltipText(
            currentBinding.fastFinalPlay,
            when {
                t.shouldShowPreview -> null
                loading -> context.getString(R.string.fast_final_source_loading)
                errorRes != null -> context.getString(errorRes)
                else -> context.getString(R.string.fast_final_error)
            },
        )
        currentBinding.fastFinalMute.isEnabled = t.isPreviewAvailable
        currentBinding.fastFinalMute.setImageResource(
            if (t.isMuted) R.drawable.ic_lucide_volume_x else R.drawable.ic_fast_final_volume_20,
        )
        currentBinding.fastFinalMute.contentDescription =
            context.getString(if (t.isMuted) R.string.onbeat_unmute else R.string.onbeat_mute)
        currentBinding.fastFinalFullscreen.isEnabled = t.shouldShowPreview
        applyEnabledAlpha(currentBinding.fastFinalMute, currentBinding.fastFinalMute.isEnabled)
        applyEnabledAlpha(currentBinding.fastFinalFullscreen, currentBinding.fastFinalFullscreen.isEnabled)
        ViewCompat.setTooltipText(
            currentBinding.fastFinalMute,
            if (currentBinding.fastFinalMute.isEnabled) null else context.getString(R.string.fast_final_source_loading),
        )
        ViewCompat.setTooltipText(
            currentBinding.fastFinalFullscreen,
            if (currentBinding.fastFinalFullscreen.isEnabled) null else context.getString(R.string.fast_final_source_loading),
        )
        val durationMs = t.durationMs
        // The thumb is not moved during a drag or when the duration is unknown. The position is
        // clamped to the duration before scaling: 30000 ms of 120000 ms gives 250.
        if (!seeking && durationMs > 0L) {
            currentBinding.fastFinalSeek.progress = (t.positionMs.coerceIn(0L, durationMs) * 1000L / durationMs).toInt()
        }
        currentBinding.fastFinalSeek.isEnabled = t.isPreviewAvailable && durationMs > 0L
        // Negative values are clamped to zero before the split into minutes and seconds: 125000 ms
        // shows as 2 minutes 5 seconds.
        val positionSeconds = t.positionMs.coerceAtLeast(0L) / 1000L
        val durationSeconds = durationMs.coerceAtLeast(0L) / 1000L
        currentBinding.fastFinalTime.text = getString(
            R.string.fast_final_time_format,
            positionSeconds / 60L,
            positionSeconds % 60L,
            durationSeconds / 60L,
            durationSeconds % 60L,
        )
        if (agentKind() == FastAgentKind.DANCE) {
            // The first configured locale formats all the numbers below, so decimal separators
            // follow the user's locale.
            val locale = resources.configuration.locales[0]!!
            val info = t.videoInfo
            val mp4Ready = raw is FastFinalPreviewState.Mp4Ready
            val unknown = context.getString(R.string.fast_final_info_unknown)
            val resolutionFormat = context.getString(R.string.fast_final_resolution_value_format)
            val frameRateFormat = context.getString(R.string.fast_final_frame_rate_value_format)
            val containerCodecFormat = context.getString(R.string.fast_final_container_codec_format)
            val width = info.width
            val height = info.height
            // Only positive width and height are formatted; anything else shows the unknown text.
            val resolution = if (width != null && height != null && width > 0 && height > 0) {
                // Greatest common divisor for the aspect ratio.
                var divisor: Int = width
                var remainder: Int = height
                // Euclid's algorithm: for 1920 by 1080 the pairs go 1920/1080, 1080/840, 840/240,
                // 240/120, leaving a divisor of 120 and a ratio of 16:9.
                while (remainder != 0) {
                    val next = divisor % remainder
                    divisor = remainder
                    remainder = next
                }
                String.format(locale, resolutionFormat, width, height, width / divisor, height / divisor)
            } else {
                null
            } ?: unknown
            val frameRate = info.frameRate
            // The abs check fails for NaN and infinity, so only a finite positive rate is
            // formatted.
            val frameRateText = if (frameRate != null && abs(frameRate) <= Float.MAX_VALUE && frameRate > 0f) {
                val whole = frameRate.toInt()
                // Rates within 0.01 of a whole number print as integers, so 30.004 shows as 30.
                // Other rates use two decimals with trailing zeros and separators trimmed: 25.5
                // gives 25.50 then 25.5, and 29.995 gives 30.00 then 30.
                val number = if (abs(frameRate - whole) < 0.01f) {
                    whole.toString()
                } else {
                    String.format(locale, "%.2f", frameRate).trimEnd('0').trimEnd('.', ',')
                }
                String.format(locale, frameRateFormat, number)
            } else {
                null
            } ?: unknown
            // The MIME type is lowercased before matching. An unknown or missing container falls
            // back to MP4 only when the preview is a rendered MP4.
            val container = when (info.containerMimeType?.lowercase(Locale.ROOT)) {
                "video/mp2t" -> "MPEG-TS"
                "video/webm" -> "WebM"
                "application/mp4" -> "MP4"
                "video/quicktime" -> "MOV"
                "video/mp4" -> "MP4"
                "video/x-matroska" -> "MKV"
                else -> null
            } ?: if (mp4Ready) "MP4" else null
            val videoMime = info.sampleMimeType?.lowercase(Locale.ROOT)
            val codecs = info.codecs?.lowercase(Locale.ROOT) ?: ""
            // The sample MIME type is checked first, then the codec strings. The branches are
            // tried in order, so the first family that matches wins.
            val codec = when {
                videoMime == "video/avc" || codecs.contains("avc1") || codecs.contains("avc3") -> "H.264"
                videoMime == "video/hevc" || codecs.contains("hvc1") || codecs.contains("hev1") -> "H.265"
                videoMime == "video/av01" || codecs.contains("av01") -> "AV1"
                videoMime == "video/x-vnd.on2.vp9" || codecs.contains("vp09") -> "VP9"
                videoMime == "video/x-vnd.on2.vp8" || codecs.contains("vp08") -> "VP8"
                else -> null
            }
            // Both parts give a combined text, one part is shown alone, and neither gives the
            // unknown text.
            val format = when {
                container != null && codec != null -> String.format(locale, containerCodecFormat, container, codec)
                container == null -> codec
                else -> container
            } ?: unknown
            currentBinding.fastFinalResolutionValue.text = resolution
            currentBinding.fastFinalFrameRateValue.text = frameRateText
            currentBinding.fastFinalFileSizeValue.text = unknown
            currentBinding.fastFinalFormatValue.text = format
        }
        ViewCompat.setTooltipText(currentBinding.fastFinalSeek, currentBinding.fastFinalTime.text)
        ViewCompat.setTooltipText(
            currentBinding.fastFinalLoading,
            if (rawLoading) currentBinding.fastFinalProgress.text else currentBinding.fastFinalSource.text,
        )
        // After each redraw the storyboard controller's current state, if any, is handed to the
        // workspace host, again expecting the host to be a FastWorkspaceHostFragment.
        host?.let { currentHost ->
            val fragment = currentHost as FastWorkspaceHostFragment
            fragment.finalRenderController?.uiState?.value?.let { value ->
                fragment.onStoryboardUiState(value)
            }
        }
    }

    fun setDownloadPending(pending: Boolean) {
        // Redraws from the stored state, so the download button and tooltip update at once without
        // a new emission.
        downloadPending = pending
        render(uiState)
    }

    fun updateRenderScope(scope: FastRenderScopeKey) {
        // The fragment's own request always takes the new scope. The view model's request changes
        // only when the thread matches and the flow index matches the manifest's flow, or the
        // request's flow if no manifest is loaded yet.
        request = request?.copy(renderScope = scope)
        val viewModel = viewModel()
        val current = viewModel.request
        if (current != null && scope.threadId == current.threadId) {
            val replacementFlow = viewModel.rawManifest?.flowIndex ?: current.flowIndex
            if (FastMergeFlowIndex.matches(replacementFlow, scope.flowIndex)) {
                val previousScope = current.renderScope
                // Any difference in thread, flow, identity or watermark counts as a new scope, and
                // so does having no previous scope. The known rendered candidates are then cleared.
                val identityChanged = previousScope == null ||
                    previousScope.threadId != scope.threadId ||
                    !FastMergeFlowIndex.matches(previousScope.flowIndex, scope.flowIndex) ||
                    previousScope.identity != scope.identity ||
                    previousScope.watermark != scope.watermark
                if (identityChanged) {
                    // Rendered candidates from the old scope are dropped together with the scope
                    // they belonged to.
                    viewModel.request = current.copy(renderScope = scope, renderedCandidates = emptyList())
                    // A shown rendered MP4 no longer matches the new render scope and becomes stale.
                    viewModel.renderedMp4?.let { currentMp4 ->
                        val staleMp4 = currentMp4.copy(
                            serverConfigMatch = FastServerConfigMatch.MISMATCH,
                            isCurrent = false,
                        )
                        viewModel.renderedMp4 = staleMp4
                        // The preview is switched to a stale MP4 only when it was showing the
                        // current render. Raw or already stale previews keep their state; only the
                        // stored MP4 is marked.
                        viewModel._state.update { oldUiState ->
                            if (oldUiState.sourceKind == FastFinalSourceKind.RENDERED_CURRENT) {
                                oldUiState.copy(
                                    preview = FastFinalPreviewState.Mp4Ready(staleMp4, true),
                                    sourceKind = FastFinalSourceKind.RENDERED_STALE,
                                    dirty = true,
                                )
                            } else {
                                oldUiState
                            }
                        }
                    }
                }
            }
        }
    }

    fun updateRenderState(state: FastFinalRenderUiState) {
        // The render state is stored before redrawing, since render reads it from the field and
        // not from the argument.
        renderState = state
        render(uiState)
    }

    companion object {
        @JvmStatic
        fun applyEnabledAlpha(view: View, enabled: Boolean) {
            // Disabled controls are drawn at 45 percent opacity, and enabled ones at full opacity.
            view.alpha = if (enabled) 1f else .45f
        }
    }
}

/**
 * Argument keys read in onCreate and agentKind; whoever creates this fragment must put its
 * arguments under these same keys.
 */
private const val AgentKindKey = "fast_final_agent_kind"
private const val ThreadIdKey = "fast_final_thread_id"
private const val FlowIndexKey = "fast_final_flow_index"
private const val RenderIdentityKey = "fast_final_render_identity"
private const val RenderWatermarkKey = "fast_final_render_watermark"
private const val AssetPreviewIdKey = "fast_final_asset_rendered_id"
private const val AssetPreviewUrlKey = "fast_final_asset_rendered_url"
/**
 * The tag the fullscreen dialog is shown under and later looked up by, so it can be dismissed on
 * reset or when a new request starts.
 */
private const val FullscreenTag = "fast_final_fullscreen"
