/*
 * Runs a music-video generation chat with an agent and turns the agent's state into screen state.
 * A user message or a resource change first claims the single-request guard (isGenerating), then
 * hands off to a request routine. Streamed events reach StreamEventCollector, which gets this view
 * model. Each state snapshot given to handleStateMessage updates the caches, the stage panels, the
 * error entries and the progress and review chat entries. When a merge step reports success, the
 * snapshot also starts one server-side final merge. runFinalMerge builds its config from those
 * same caches and polls until the merge ends or times out.
 */
package com.jalderel.ai.feature.create.mv.generation

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalderel.ai.spec.agent.AgentName
import com.jalderel.ai.spec.agent.AgentSessionService
import com.jalderel.ai.spec.agent.ChatStreamEvent
import com.jalderel.ai.spec.agent.ChatStreamService
import com.jalderel.ai.spec.agent.FeedbackContext
import com.jalderel.ai.spec.agent.FeedbackService
import com.jalderel.ai.spec.agent.ModifyStepResourceParams
import com.jalderel.ai.spec.agent.MusicInfo
import com.jalderel.ai.spec.agent.MvParams
import com.jalderel.ai.spec.agent.StateMessage
import com.jalderel.ai.spec.agent.StepMessage
import com.jalderel.ai.spec.agent.StructuredAssistantMessage
import com.jalderel.ai.spec.agent.StructuredMessageParser
import com.jalderel.ai.spec.agent.VideoItem
import com.jalderel.ai.spec.agent.preview.CreativeBriefData
import com.jalderel.ai.spec.agent.preview.StyleFrameworkData
import com.jalderel.ai.spec.ai.AIService
import com.jalderel.ai.spec.ai.MusicAnalysis
import com.jalderel.ai.spec.ai.MvFinalVideo
import com.jalderel.ai.spec.ai.SceneCard
import com.jalderel.ai.spec.ai.StoryboardFrame
import com.jalderel.ai.spec.ai.StoryboardFrameStatus
import com.jalderel.ai.spec.ai.VideoClip
import com.jalderel.ai.spec.ai.VideoClipStatus
import com.jalderel.ai.spec.render.MergeTaskStatus
import com.jalderel.ai.spec.render.MergeVideoTaskDetail
import com.jalderel.ai.spec.render.RenderService
import com.jalderel.ai.spec.user.UserService
import app.chat.items.ChatGenerateMessage
import app.chat.items.AgentContinueMessage
import app.chat.items.AssistantStreamMessage as AssistantStream
import app.chat.items.ContinueWithoutMemoryMessage
import app.chat.items.CostConfirmMessage
import app.chat.items.EntryItem
import app.chat.items.ErrorItem
import app.chat.items.FallbackChipItem
import app.chat.items.InsufficientCreditsItem
import app.chat.items.LoadingItem
import app.chat.items.LoadingWaveItem
import app.chat.items.RefundCreditsItem
import app.chat.items.RetryMessage
import app.chat.items.StepNameItem
import app.chat.items.ThinkingItem
import app.chat.items.UserItem
import com.jalderel.ai.util.session.ProfileSyncer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import network.NetworkMonitor
import watermark.logging.EventTraceLogger
import app.quadavik.ui.ClipSelectionState
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The internal services and fields are open to other code in this module; the private ones are
 * used only by the methods below.
 */
class MvAgentGenerationViewModel(
    private val aiService: AIService,
    internal val chatStreamService: ChatStreamService,
    internal val networkMonitor: NetworkMonitor,
    private val userService: UserService,
    private val agentSessionService: AgentSessionService,
    internal val sessionRepo: ProfileSyncer,
    private val renderService: RenderService,
    internal val feedbackService: FeedbackService,
    internal val structuredMessageParser: StructuredMessageParser,
) : ViewModel() {

    internal var generationJob: kotlinx.coroutines.Job? = null
    /**
     * Reset to false when a request starts and set to true in streamSession's onCompletion, so it
     * marks whether the current request's stream has finished, ended with an error or been
     * cancelled.
     */
    internal var hasStreamEnded = false
    /**
     * Guard that allows one request at a time. It is checked and set on the caller's thread before
     * the coroutine launches, and cleared in that coroutine's finally block.
     */
    internal var isGenerating = false
    /**
     * Cleared when each request starts; handleStateMessage sets it when a snapshot carries isStop
     * == true and never clears it.
     */
    internal var stopRequested = false
    /**
     * When non-blank it is returned at once by resolveCachedPrompt, which then skips the session
     * lookup.
     */
    private var cachedPrompt: String? = null
    /**
     * Latch that makes handleStateMessage launch runFinalMerge at most once per view model, even
     * when many snapshots report a successful merge step.
     */
    private var mergeStarted = false
    private var finalVideoUrl: String? = null
    /**
     * The three caches are filled from state snapshots. buildMergeConfig reads them first and
     * loads agent state only for the pieces still missing.
     */
    private var videoClipsDictCache: Map<String, VideoItem>? = null
    private var musicInfo: MusicInfo? = null
    private var mvParams: MvParams? = null
    /**
     * Released and cleared in onCleared.
     */
    @JvmField internal var player: androidx.media3.exoplayer.ExoPlayer? = null
    internal var pendingBytes: ByteArray? = null

    // ── UI State ──
    internal val _uiState = MutableStateFlow(
        MvGenerationUiState(activeTab = ActiveTab.Chat, currentStage = MvStage.InputAnalysis, userLanguage = "en"),
    )
    val uiState: StateFlow<MvGenerationUiState> = _uiState.asStateFlow()
    /** The same state under the name the stage collectors read. */
    val uiStateFlow: StateFlow<MvGenerationUiState> get() = uiState

    // ── Chat State ──
    internal val _chatMessages = MutableStateFlow<List<ChatGenerateMessage>>(emptyList())
    val chatMessages: StateFlow<List<ChatGenerateMessage>> = _chatMessages.asStateFlow()
    internal val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending.asStateFlow()
    /**
     * Mirrors stageNumber through the collector started in init.
     */
    internal val _progressCounter = MutableStateFlow(0)
    internal val _lastError = MutableStateFlow<String?>(null)
    val lastError: StateFlow<String?> = _lastError.asStateFlow()

    /** Emitted when a new request is attempted while one is still running. */
    internal val _busyEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val busyEvents: SharedFlow<Unit> = _busyEvents.asSharedFlow()
    internal val _isFinalizing = MutableStateFlow(false)
    val isFinalizing: StateFlow<Boolean> = _isFinalizing.asStateFlow()
    internal val _isAwaitingResult = MutableStateFlow(false)
    val isAwaitingResult: StateFlow<Boolean> = _isAwaitingResult.asStateFlow()
    /**
     * The highest stage reached (1-based, see [StepCountMapper]). It starts at 1 until the first upstream value arrives.
     */
    val stageNumber: StateFlow<Int> = _uiState
        .transform { StepCountMapper(this, this@MvAgentGenerationViewModel).emit(it) }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, 1)
    /**
     * Insertion-ordered set, so iteration follows first-add order; adding an id that is already
     * present returns false and changes nothing.
     */
    internal val processedStepIds = LinkedHashSet<String>()

    /** Error texts already shown in the chat, so each one is added only once. */
    private val reportedErrors = LinkedHashSet<String>()
    /**
     * Selects the agent for streamSession and for the agent-state load in buildMergeConfig.
     */
    internal var agentName: AgentName = AgentName.MV_AGENT
    /**
     * Random per view model instance. It is sent in feedback and used as the merge task id when
     * handleStateMessage starts the final merge.
     */
    internal var flowUuid: String = UUID.randomUUID().toString()

    init {
        // Lives as long as viewModelScope, copying each distinct stage number into
        // _progressCounter.
        viewModelScope.launch {
            stageNumber.collect { _progressCounter.value = it }
        }
    }

    /** Outcome of the final merge ([MergeFailed] or [MergeTimedOut]). */
    internal val _statusEvents = MutableSharedFlow<Any>(extraBufferCapacity = 4)
    val statusEvents: SharedFlow<Any> = _statusEvents.asSharedFlow()
    /**
     * Set to true just before runFinalMerge is launched and reset in its finally block, whatever
     * way the merge ends.
     */
    private val _isMergeInProgress = MutableStateFlow(false)
    val isMergeInProgress: StateFlow<Boolean> = _isMergeInProgress.asStateFlow()
    val isMergeInProgressFlow: StateFlow<Boolean> get() = isMergeInProgress
    /** True while the network is lost, so the chat shows its reconnect card. */
    val showReconnect: StateFlow<Boolean> = networkMonitor.connectionState
        .map { it == network.NetworkConnectionState.DISCONNECTED }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * With a 10 s interval, 30 attempts give the polling loop about 300 s after the initial checks
     * before MergeTimedOut is emitted.
     */
    private val maxMergePollAttempts = 30
    private val mergePollIntervalMs = 10000L
    /**
     * Maps item id to like (true) or dislike (false). submitFeedback changes an entry before the
     * request is sent and puts the old value back if the request fails.
     */
    internal val _feedbackStates = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val feedbackStates: StateFlow<Map<String, Boolean>> = _feedbackStates.asStateFlow()
    private val _mergeProgressEvents = MutableSharedFlow<Long>(extraBufferCapacity = 1)
    val mergeProgressEvents: SharedFlow<Long> = _mergeProgressEvents.asSharedFlow()

    /** Rebuilds the chat from the steps of a restored state. */
    internal fun restoreStepMessages(state: StateMessage?) {
        // Each step gives up to two items: a step title (displayTaskName, or taskName when that is
        // null or blank) and its review summary if not blank. Ids carry the step id, so a step
        // with id "s1" yields "resume_step_s1" and "resume_sum_s1".
        val restored = (state?.steps ?: emptyList()).flatMap { step ->
            val title = step.base.displayTaskName?.takeIf { it.isNotBlank() } ?: step.base.taskName
            buildList<ChatGenerateMessage> {
                if (title.isNotBlank()) {
                    add(StepNameItem("resume_step_${step.base.id}", title))
                }
                step.base.reviewSummary?.takeIf { it.isNotBlank() }?.let {
                    add(AssistantStream("resume_sum_${step.base.id}", step.base.id, it))
                }
            }
        }
        // An empty restore leaves the current chat as it is instead of clearing it.
        if (restored.isNotEmpty()) {
            _chatMessages.value = restored
        }
    }

    /**
     * Returns the cached prompt if non-blank. Otherwise it looks at the first page, "1", of at
     * most 1000 sessions for a matching flowUuid. Any exception or a blank prompt gives null.
     */
    private suspend fun resolveCachedPrompt(targetFlowUuid: String): String? {
        cachedPrompt?.takeIf { it.isNotBlank() }?.let { return it }
        return runCatching {
            agentSessionService.listSessions("1", 1000).getOrNull()
                ?.items
                ?.firstOrNull { it.flowUuid == targetFlowUuid }
                ?.prompt
                ?.takeIf { it.isNotBlank() }
        }.getOrNull()
    }

    /** Checks for an existing merge task, starts one if needed and polls until it finishes. */
    private suspend fun runFinalMerge(taskId: String) {
        // The finally block clears the merge-in-progress flag on every return, on timeout, on a
        // thrown error and on cancellation.
        try {
            // Up to three reads of the task detail, spaced 2 s apart, before deciding whether a
            // merge must be created.
            var detailResult = renderService.getMergeTaskDetail(taskId)
            var attempt = 1
            while (detailResult.isFailure && attempt < 3) {
                delay(2000L)
                detailResult = renderService.getMergeTaskDetail(taskId)
                attempt++
            }
            if (detailResult.isFailure) {
                // Without a known task state, a new merge could be charged twice.
                Log.w(
                    "MvSse",
                    "final merge: poll-first \u67e5\u8be2\u8fde\u7eed\u5931\u8d25,\u653e\u5f03\u5408\u6210\u9632\u91cd\u590d\u4ed8\u8d39 (" +
                        detailResult.exceptionOrNull()?.message + ")",
                )
                _statusEvents.emit(MergeFailed)
                return
            }
            // A finished task with a URL is applied at once and polling is skipped. A finished
            // task without a URL matches neither branch and goes on to polling without a new
            // merge.
            val detail = detailResult.getOrNull()
            if (detail != null && detail.statusEnum == MergeTaskStatus.SUCCESS) {
                detail.finalVideoUrl?.let {
                    applyFinalVideo(it, detail)
                    return
                }
            } else if (detail?.statusEnum != MergeTaskStatus.RENDERING) {
                val config = buildMergeConfig(taskId)
                if (config == null) {
                    Log.w("MvSse", "final merge: cannot build mergeConfig from state (state incomplete)")
                    _statusEvents.emit(MergeFailed)
                    return
                }
                // The config is saved before the task is created; a failure in either step emits
                // MergeFailed and stops.
                renderService.saveMergeConfig(taskId, config).exceptionOrNull()?.let { e ->
                    Log.w(
                        "MvSse",
                        "final merge: saveMergeConfig \u5931\u8d25,\u653e\u5f03\u672c\u6b21\u5408\u6210 (" + e.message + ")",
                    )
                    _statusEvents.emit(MergeFailed)
                    return
                }
                renderService.createMergeTask(taskId, config).exceptionOrNull()?.let { e ->
                    Log.w(
                        "MvSse",
                        "final merge: createMergeTask \u5931\u8d25,\u540e\u7eed\u8f6e\u8be2\u65e0\u610f\u4e49\u63d0\u524d\u653e\u5f03 (" +
                            e.message + ")",
                    )
                    _statusEvents.emit(MergeFailed)
                    return
                }
            }
            // Each attempt waits before reading. A failed read counts as an attempt and is
            // ignored, and a finished task with no URL yet is read again on the next attempt.
            repeat(maxMergePollAttempts) {
                delay(mergePollIntervalMs)
                val polled = renderService.getMergeTaskDetail(taskId).getOrNull()
                if (polled != null) {
                    when (polled.statusEnum) {
                        MergeTaskStatus.SUCCESS -> polled.finalVideoUrl?.let {
                            applyFinalVideo(it, polled)
                            return
                        }
                        MergeTaskStatus.FAILED -> {
                            Log.w(
                                "MvSse",
                                "final merge failed: " + (polled.errorMessage ?: polled.failReason) +
                                    " (" + polled.errorCode + ")",
                            )
                            _statusEvents.emit(MergeFailed)
                            return
                        }
                        else -> Unit
                    }
                }
            }
            // Reached only when all attempts pass without success, failure or a usable URL.
            _statusEvents.emit(MergeTimedOut)
        } finally {
            _isMergeInProgress.value = false
        }
    }

    /**
     * onStart shows the wave indicator before the first event. onCompletion runs on normal end, on
     * error and on cancellation, so the indicator is always removed.
     */
    internal suspend fun streamSession(payload: ByteArray) {
        chatStreamService.streamSession(agentName, payload)
            .onStart { ensureWaveIndicator() }
            .onCompletion {
                hasStreamEnded = true
                removeWaveIndicator()
            }
            .collect(StreamEventCollector(this))
    }

    /**
     * ThinkingStart and ThinkingEnd map to null, meaning no chat item. Both credit prompts become
     * cost confirmations with the card's count and unit price; the other kinds map one to one.
     */
    internal fun toChatMessage(message: StructuredAssistantMessage, id: String): ChatGenerateMessage? = when (message) {
        is StructuredAssistantMessage.ShowStepName -> StepNameItem(id, message.displayName)
        is StructuredAssistantMessage.ThinkingStart -> null
        is StructuredAssistantMessage.ThinkingEnd -> null
        is StructuredAssistantMessage.LlmThinking -> ThinkingItem(id, "Thinking\u2026", message.text)
        is StructuredAssistantMessage.CheckStepResult -> EntryItem(id, message.displayName, "")
        is StructuredAssistantMessage.NeedCreditsForStoryboardImages ->
            CostConfirmMessage(id, itemName = "Storyboard frames", quantity = message.card.count, unitPrice = message.card.unitCredits)
        is StructuredAssistantMessage.NeedCreditsForVideoSegments ->
            CostConfirmMessage(id, itemName = "Video segments", quantity = message.card.count, unitPrice = message.card.unitCredits)
        is StructuredAssistantMessage.RefundSessionCredits ->
            RefundCreditsItem(message.refund, message.apology, message.total, id)
        is StructuredAssistantMessage.ShowContinueWithoutMemory -> ContinueWithoutMemoryMessage(id)
        is StructuredAssistantMessage.ShowContinue -> AgentContinueMessage(id)
        is StructuredAssistantMessage.ShowRetry -> RetryMessage(id, isPartialFailed = message.isPartialFailed)
        is StructuredAssistantMessage.InsufficientCredits -> InsufficientCreditsItem(id)
        is StructuredAssistantMessage.FallbackChip -> FallbackChipItem(id, message.name, message.status)
    }

    /**
     * Idempotent: adds the fixed-id wave item only when none is in the list, so at most one
     * exists.
     */
    fun ensureWaveIndicator() {
        _chatMessages.update { list ->
            if (list.any { it is LoadingWaveItem }) list else list + LoadingWaveItem("wave_active")
        }
    }

    /**
     * Keeps the fields of any existing final video and swaps only its URL. Otherwise it builds a
     * new one whose id is "merge_" plus the record id, e.g. record 42 gives "merge_42".
     */
    private fun applyFinalVideo(finalUrl: String, finalDetail: MergeVideoTaskDetail) {
        finalVideoUrl = finalUrl
        _uiState.update { state ->
            val fv = (state.finalVideo as? ClipSelectionState.Some)?.value?.copy(videoUrl = finalUrl)
                ?: MvFinalVideo("merge_${finalDetail.recordId}", finalUrl, null, 0L, "", "")
            state.copy(finalVideo = ClipSelectionState.Some(fv))
        }
        EventTraceLogger.log(
            "state.derive",
            mapOf("finalMergeUrl" to finalUrl, "mergeTaskStatus" to finalDetail.taskStatus),
        )
    }

    /**
     * Uses the same busy guard and resets as sendUserMessage. The new request id is copied into
     * the params and also passed on its own.
     */
    fun modifyStepResource(params: ModifyStepResourceParams) {
        if (isGenerating) {
            _busyEvents.tryEmit(Unit)
            return
        }
        isGenerating = true
        val requestId = UUID.randomUUID().toString()
        hasStreamEnded = false
        stopRequested = false
        _lastError.value = null
        // The finally block clears the sending flag and the guard even if the action throws or the
        // scope is cancelled.
        viewModelScope.launch {
            try {
                _isSending.value = true
                modifyStepResourceAction(params.copy(requestId = requestId), requestId)
            } finally {
                _isSending.value = false
                isGenerating = false
            }
        }
    }

    /** Builds the merge configuration JSON from the cached (or freshly loaded) clips, music and params. */
    private suspend fun buildMergeConfig(taskId: String): String? {
        // Works on local copies so that values loaded here are used for this config without being
        // written back to the caches.
        var clipsDict = videoClipsDictCache
        var music = musicInfo
        var params = mvParams
        // Agent state is loaded only if some piece is missing, and only the missing pieces take
        // loaded values; params fall back from mvParams to vmParams.
        if (clipsDict.isNullOrEmpty() || music == null || params == null) {
            val loaded = chatStreamService.loadAgentState(taskId, agentName).getOrNull()?.state
            if (clipsDict.isNullOrEmpty()) {
                clipsDict = loaded?.videoClipsDict?.takeIf { it.isNotEmpty() }
            }
            if (music == null) {
                music = loaded?.musicInfo
            }
            if (params == null) {
                params = loaded?.mvParams ?: loaded?.vmParams
            }
        }

        val clips = clipsDict
        // Logs which pieces are absent; a null return makes runFinalMerge emit MergeFailed.
        if (clips.isNullOrEmpty() || music == null || params == null) {
            Log.w("MvSse", "merge config \u7f3a\u5b57\u6bb5 \u2192 clips=${clips?.size} music=${music != null} params=${params != null}")
            return null
        }

        // Keeps only clips with a video URL and both times, sorted by start time; when none remain
        // there is nothing to merge.
        val videoClips = clips.values
            .filter { it.videoUrl.isNotBlank() && it.startTime != null && it.endTime != null }
            .sortedBy { it.startTime }
        if (videoClips.isEmpty()) return null

        // Native size by aspect ratio; any other ratio falls back to 720x1280, the same as 9:16.
        val (natW, natH) = when (params.aspectRatio.trim()) {
            "1:1" -> 720 to 720
            "3:4" -> 720 to 960
            "4:3" -> 960 to 720
            "16:9" -> 1280 to 720
            "9:16" -> 720 to 1280
            else -> 720 to 1280
        }
        // Any resolution text containing "1080" scales both sides by 1.5 in integer math: 16:9
        // becomes 1920x1080, 9:16 becomes 1080x1920 and 4:3 becomes 1440x1080.
        val is1080 = params.resolution.trim().contains("1080")
        val canvasW = if (is1080) natW * 3 / 2 else natW
        val canvasH = if (is1080) natH * 3 / 2 else natH

        // Frame positions are computed at 30 fps.
        val videoOverlays = videoClips.mapIndexed { idx, vc ->
            val st = vc.startTime ?: 0.0
            // Seconds become frames at 30 fps. A clip from 2.5 s to 4.0 s gives from = 75 and
            // durationInFrames = 45; a zero-length clip still gets 1 frame.
            val et = vc.endTime ?: st
            val fromFrames = (st * 30).roundToInt()
            val durationFrames = (30 * (et - st)).roundToInt().coerceAtLeast(1)
            buildJsonObject {
                // Video ids start at 1000 by list index, apart from the music overlay's 2000.
                put("id", idx + 1000)
                put("type", "video")
                put("src", vc.videoUrl)
                put("content", vc.coverUrl ?: "")
                put("from", fromFrames)
                put("durationInFrames", durationFrames)
                put("left", 0)
                put("top", 0)
                put("width", canvasW)
                put("height", canvasH)
                put("row", 0)
                put("isDragging", false)
                put("rotation", 0)
                put("videoStartTime", 0)
                put("speed", 1)
                // Source length in seconds, unlike the frame counts.
                put("mediaSrcDuration", et - st)
                put("assetSource", "ai")
                putJsonObject("styles") {}
            }
        }

        // A missing music duration becomes 0 s and then the 1-frame minimum.
        val musicDuration = music.duration ?: 0.0
        val musicFrames = (musicDuration * 30).roundToInt().coerceAtLeast(1)
        val musicOverlay = buildJsonObject {
            put("id", 2000)
            put("type", "sound")
            put("src", music.s3Url ?: "")
            put("content", music.title ?: "")
            put("from", 0)
            put("durationInFrames", musicFrames)
            put("left", 0)
            put("top", 0)
            put("width", 0)
            put("height", 0)
            put("row", 1)
            put("isDragging", false)
            put("rotation", 0)
            put("mediaSrcDuration", musicDuration)
            putJsonObject("styles") {}
        }

        // Repeats the per-clip frame math to find where the last clip ends, e.g. 75 + 45 = 120.
        val maxClipEnd = videoClips.map { vc ->
            val st = vc.startTime ?: 0.0
            val et = vc.endTime ?: st
            (st * 30).roundToInt() + ((et - st) * 30).roundToInt().coerceAtLeast(1)
        }.maxOrNull()
        // The timeline runs to the later of the last clip end and the music end. With clips ending
        // at frame 120 and 3.2 s of music (96 frames), it is 120.
        val totalFrames = max(maxClipEnd ?: 0, musicFrames)

        // Video overlays come first on row 0, then the music on row 1, in one canvas-sized
        // composition at 30 fps.
        return buildJsonObject {
            put("overlays", buildJsonArray {
                videoOverlays.forEach { add(it) }
                add(musicOverlay)
            })
            put("durationInFrames", totalFrames)
            put("width", canvasW)
            put("height", canvasH)
            put("fps", 30)
            put("src", "")
        }.toString()
    }

    /**
     * Removes every loading placeholder, including each "_pending" item added by sendUserMessage.
     */
    fun removeLoadingItems() {
        _chatMessages.update { list -> list.filter { it !is LoadingItem } }
    }

    /**
     * Also moves to the preview tab, so each stage change shows its panel.
     */
    fun setStage(stage: MvStage) {
        _uiState.update { it.copy(activeTab = ActiveTab.Preview, currentStage = stage) }
    }

    /** Collapses thinking cards that are still in progress. */
    fun collapseThinking() {
        // Completed thinking cards keep their expanded state.
        _chatMessages.update { list ->
            list.map { item ->
                if (item is ThinkingItem && item.isOngoing) item.copy(isExpanded = false) else item
            }
        }
    }

    /**
     * Callers pass every agent snapshot here. Each derived piece that comes out null keeps the
     * current UI value in the update below, so a partial snapshot never blanks a filled panel.
     */
    internal fun handleStateMessage(state: StateMessage) {
        removeLoadingItems()
        // An empty clip map does not overwrite a cache filled earlier.
        state.videoClipsDict?.takeIf { it.isNotEmpty() }?.let { videoClipsDictCache = it }
        state.musicInfo?.let { musicInfo = it }
        (state.mvParams ?: state.vmParams)?.let { mvParams = it }
        // Only sets the flag; the next request clears it.
        if (state.isStop == true) {
            stopRequested = true
        }

        // Errors of failed clips, or the state's own error message when no clip reports one.
        val clipErrors = state.videoClipsDict?.values
            ?.filter { it.status.equals("failed", ignoreCase = true) || it.status.equals("error", ignoreCase = true) }
            ?.mapNotNull { clip ->
                clip.rawErrorMessage?.takeIf { it.isNotBlank() } ?: clip.errorMessageV2?.takeIf { it.isNotBlank() }
            }
            ?.distinct()
        // Clip errors prefer the raw message over errorMessageV2. The state-level error is used
        // only when no failed clip reports any text.
        val errors = clipErrors.orEmpty().ifEmpty {
            listOfNotNull(state.errorMessage?.takeIf { it.isNotBlank() })
        }
        // reportedErrors.add returns false for text already shown, so each error text appears once
        // per view model.
        for (error in errors) {
            if (reportedErrors.add(error)) {
                _chatMessages.update { it + ErrorItem("err_${error.hashCode()}", error) }
            }
        }

        // The latest merge step sets taskId and mode on every snapshot, and submitFeedback reads
        // them later.
        state.steps?.filterIsInstance<StepMessage.MergeResultStep>()?.lastOrNull()?.let { mergeStep ->
            _uiState.update { it.copy(taskId = mergeStep.base.id, mode = mergeStep.base.taskName) }
            // Starts the merge for flowUuid, not for the merge step's id, and only on the first
            // successful merge step.
            if (mergeStep.base.status.equals("success", ignoreCase = true) && !mergeStarted && flowUuid.isNotBlank()) {
                mergeStarted = true
                _isMergeInProgress.value = true
                viewModelScope.launch { runFinalMerge(flowUuid) }
            }
        }

        // Only the id and the duration are taken from the music info. Duration goes from seconds
        // to milliseconds, e.g. 3.2 s becomes 3200.
        val musicAnalysis = state.musicInfo?.let { info ->
            MusicAnalysis(
                info.id.toString(), 0, "", "", 0.0f, "",
                ((info.duration ?: 0.0) * 1000).toLong(), emptyList(),
            )
        }

        // Scene cards exist only when a ScenesStep exists. Order follows sceneIds, or the image
        // map's keys when there are no ids, and ids without an image are dropped.
        val sceneCards = state.steps?.filterIsInstance<StepMessage.ScenesStep>()?.lastOrNull()?.let { scenesStep ->
            val sceneIds = scenesStep.sceneIds ?: emptyList()
            val sceneImages = state.sceneImagesDict ?: emptyMap()
            // No ids and no images give null, which keeps the previous scenes.
            if (sceneIds.isEmpty() && sceneImages.isEmpty()) {
                null
            } else {
                (if (sceneIds.isEmpty()) sceneImages.keys.toList() else sceneIds).mapNotNull { sceneId ->
                    sceneImages[sceneId]?.let { image ->
                        val start = image.startTime ?: 0.0
                        // A scene ending before it starts, or with no end time, gets a duration
                        // clamped to 0.
                        val durationMs = (1000 * ((image.endTime ?: 0.0) - start)).toLong()
                        SceneCard(
                            sceneId, "", image.prompt ?: "", image.imageUrl ?: image.imgUrl,
                            if (durationMs < 0L) 0L else durationMs, "",
                        )
                    }
                }
            }
        }

        // Status text matching ignores case. Unknown values become PENDING, and "generating"
        // counts as generating here.
        val storyboardFrames = state.storyboardImagesDict?.takeIf { it.isNotEmpty() }?.map { (key, item) ->
            val status = when (item.status.lowercase(Locale.ROOT)) {
                "success", "completed", "ready" -> StoryboardFrameStatus.READY
                "failed", "error" -> StoryboardFrameStatus.FAILED
                "generating", "running", "rendering" -> StoryboardFrameStatus.GENERATING
                else -> StoryboardFrameStatus.PENDING
            }
            StoryboardFrame(key, "", item.imgUrl, item.prompt, status, null)
        }

        // Duration uses the real length, then the expected length, then 0 s, converted to
        // milliseconds.
        val videoClips = state.videoClipsDict?.takeIf { it.isNotEmpty() }?.map { (key, clip) ->
            val durationSec = clip.duration ?: clip.expectedDuration ?: 0.0
            // Progress is all-or-nothing: 100 for "success", "completed" or "ready", otherwise 0.
            val progress = if (clip.status.equals("success", ignoreCase = true) ||
                clip.status.equals("completed", ignoreCase = true) ||
                clip.status.equals("ready", ignoreCase = true)
            ) 100 else 0
            // Unlike storyboard frames, "generating" is not listed here, so it maps to PENDING.
            val status = when (clip.status.lowercase(Locale.ROOT)) {
                "success", "completed", "ready" -> VideoClipStatus.READY
                "failed", "error" -> VideoClipStatus.FAILED
                "running", "rendering" -> VideoClipStatus.RENDERING
                else -> VideoClipStatus.PENDING
            }
            VideoClip(
                key, "", clip.videoUrl.takeIf { it.isNotBlank() }, clip.coverUrl,
                (1000 * durationSec).toLong(), progress, status,
            )
        }

        // The merge step's video wins; before any merge result, the first clip with a video stands in.
        val finalVideo = state.steps?.filterIsInstance<StepMessage.MergeResultStep>()?.lastOrNull()?.let { step ->
            step.videoUrl?.takeIf { it.isNotBlank() }?.let { url ->
                MvFinalVideo(step.base.id, url, step.coverUrl ?: step.videoThumbUrl, 0L, "", "")
            }
        } ?: if (finalVideoUrl == null) {
            // Used only while no merged video has been applied: the earliest-starting clip that
            // has a video URL.
            state.videoClipsDict?.takeIf { it.isNotEmpty() }?.values
                ?.sortedBy { it.startTime }
                ?.firstOrNull { it.videoUrl.isNotBlank() }
                ?.let { MvFinalVideo(it.id, it.videoUrl, it.coverUrl, 0L, "", "") }
        } else {
            // After the merge result is known, null keeps the current final video.
            null
        }

        val steps = state.steps
        // Takes the result of the latest successful step of each kind; failed or running repeats
        // are skipped.
        val inputAnalysis = steps?.filterIsInstance<StepMessage.InputAnalyzingStep>()
            ?.lastOrNull { it.base.status.equals("success", ignoreCase = true) }?.result
        val musicAnalysisData = steps?.filterIsInstance<StepMessage.MusicAnalysisStep>()
            ?.lastOrNull { it.base.status.equals("success", ignoreCase = true) }?.result

        val frameworkJson = state.artisticFramework
        val commonBlockJson = state.commonStyleBlock
        // The style framework needs both JSON parts; a missing user prompt prefix becomes empty
        // text.
        val styleFramework = if (frameworkJson != null && commonBlockJson != null) {
            StyleFrameworkData(
                frameworkJson,
                commonBlockJson,
                state.userPromptPrefix ?: "",
                state.referenceFidelityContract,
                state.lastReviewContext,
            )
        } else null

        // The brief is kept only if at least one of its four fields has content.
        val creativeBrief = (state.runtimeBriefSpine?.let {
            if (it.coreDrive.isNotBlank() || it.moviePremise.isNotBlank()
                || it.movementOutline.isNotEmpty() || it.entityCarriers.isNotEmpty()
            ) it else null
        })?.let { CreativeBriefData(it) }

        // Empty stores become null, so the previous items stay.
        val refImageStore = state.referenceImageStore?.takeIf { it.isNotEmpty() }

        val artifactStore = state.artifactStore?.takeIf { it.isNotEmpty() }

        // Scene and shot plans come from the latest successful planning step and must not be
        // empty.
        val sceneItems = steps?.filterIsInstance<StepMessage.ScenePlanningStep>()
            ?.lastOrNull { it.base.status.equals("success", ignoreCase = true) }?.scenePlan?.takeIf { it.isNotEmpty() }

        val shotItems = steps?.filterIsInstance<StepMessage.ShotPlanningStep>()
            ?.lastOrNull { it.base.status.equals("success", ignoreCase = true) }?.shotPlan?.takeIf { it.isNotEmpty() }

        _uiState.update { current ->
            val stateLang = state.userLanguage?.takeIf { it.isNotBlank() } ?: current.userLanguage
            // Shots known from an earlier snapshot still count toward the clip total when this one
            // has none.
            val computedShots = shotItems ?: current.shotItems
            val currentStep = state.currentStep
            // Counts use the raw snapshot maps, so a missing map counts as zero.
            val referenceCount = state.referenceImageStore?.size ?: 0
            val storyboardCount = state.storyboardImagesDict?.size ?: 0
            val clipCount = state.videoClipsDict?.size ?: 0
            val shotCount = computedShots.size

            // "done / total" progress text for image or clip generation steps.
            val batchText = currentStep?.let { step ->
                val stepNorm = step.lowercase(Locale.ROOT)
                // A language tag starting with "zh" selects the Chinese text; any other tag gives
                // English.
                val isLangZh = stateLang.startsWith("zh", ignoreCase = true)
                // The step kind is read from words in the step name. "video" counts as a clip step
                // unless the name also contains "url".
                val stepNeedsReference = stepNorm.contains("reference") || stepNorm.contains("storyboard")
                val stepNeedsClip = stepNorm.contains("clip") || (stepNorm.contains("video") && !stepNorm.contains("url"))

                when {
                    stepNeedsReference -> {
                        // Storyboard images count as done once any exist, otherwise references do;
                        // total is the larger of the reference count and done. Three references
                        // and no storyboard give "3 / 3", four references and two storyboard
                        // images give "2 / 4".
                        val done = if (storyboardCount > 0) storyboardCount else referenceCount
                        val total = if (referenceCount < done) done else referenceCount
                        if (total > 0 && done <= total) {
                            if (isLangZh) "\u5df2\u751f\u6210 $done / $total \u5f20\u56fe\u7247"
                            else "$done / $total images have been generated"
                        } else null
                    }
                    // Shown only when shots are known and clips do not exceed them, e.g. 2 clips
                    // of 6 shots gives "2 / 6".
                    stepNeedsClip && shotCount > 0 && clipCount <= shotCount -> {
                        if (isLangZh) "\u5df2\u751f\u6210 $clipCount / $shotCount \u89c6\u9891\u7247\u6bb5"
                        else "$clipCount / $shotCount videos have been generated"
                    }
                    else -> null
                }
            }

            // Unlike the other fields, progressText is always replaced, so it becomes null when no
            // batch text applies; clips also takes the new list without wrapping.
            current.copy(
                musicAnalysis = musicAnalysis?.let { ClipSelectionState.Some(it) } ?: current.musicAnalysis,
                scenes = sceneCards?.let { ClipSelectionState.Some(it) } ?: current.scenes,
                storyboard = storyboardFrames?.let { ClipSelectionState.Some(it) } ?: current.storyboard,
                clips = videoClips ?: current.clips,
                finalVideo = finalVideo?.let { ClipSelectionState.Some(it) } ?: current.finalVideo,
                userPrompt = state.originUserInput?.takeIf { it.isNotBlank() } ?: current.userPrompt,
                inputAnalysis = inputAnalysis ?: current.inputAnalysis,
                musicAnalysisFull = musicAnalysisData ?: current.musicAnalysisFull,
                styleFramework = styleFramework ?: current.styleFramework,
                creativeBrief = creativeBrief ?: current.creativeBrief,
                referenceImageItems = refImageStore ?: current.referenceImageItems,
                artifactStore = artifactStore ?: current.artifactStore,
                sceneItems = sceneItems ?: current.sceneItems,
                shotItems = computedShots,
                userLanguage = stateLang,
                progressText = batchText,
            )
        }

        // Runs after the update, so the logged language is the one just chosen.
        EventTraceLogger.log(
            "state.derive",
            mapOf<String, Any?>(
                "userLanguage" to _uiState.value.userLanguage,
                "currentStep" to state.currentStep,
                "storyboardSize" to (state.storyboardImagesDict?.size ?: 0),
                "videoClipsSize" to (state.videoClipsDict?.size ?: 0),
                "sceneImagesSize" to (state.sceneImagesDict?.size ?: 0),
                "finalVideoUrl" to finalVideo?.videoUrl,
                "pendingReview" to state.pendingReview,
                "reviewQuestion" to state.lastReviewContext?.question,
                "reviewOptions" to state.lastReviewContext?.options?.map { it.action },
            ),
        )

        // The progress text lives in a single assistant bubble that is updated in place.
        val _progressText = _uiState.value.progressText
        // The bubble is found by its fixed message id. It is replaced when there is text and a
        // bubble, appended when there is text and none, removed when there is no text, and
        // otherwise left alone.
        _chatMessages.update { list ->
            val inplaceIdx = list.indexOfLast { it is AssistantStream && it.messageId == "__mv_progress_inplace__" }
            if (_progressText != null && inplaceIdx >= 0) {
                val m = list[inplaceIdx] as AssistantStream
                list.toMutableList().also { it[inplaceIdx] = m.copy(text = _progressText) }
            } else if (_progressText != null) {
                list + AssistantStream("as___mv_progress_inplace__", "__mv_progress_inplace__", _progressText)
            } else if (inplaceIdx >= 0) {
                list.toMutableList().also { it.removeAt(inplaceIdx) }
            } else list
        }

        // A pending review question is shown as a single entry that is replaced or removed.
        val reviewContext = if (state.pendingReview == true) state.lastReviewContext else null
        // A review question shows only while the snapshot marks a review as pending and the
        // question is not blank.
        val reviewText = reviewContext?.question?.takeIf { it.isNotBlank() }
        // Works like the progress bubble: the fixed-id entry is replaced, appended or removed, so
        // at most one pending review entry remains.
        _chatMessages.update { list ->
            val idx = list.indexOfLast { it is EntryItem && it.id == "__mv_pending_review__" }
            if (reviewText != null && reviewContext != null && idx >= 0) {
                list.toMutableList().also {
                    it[idx] = EntryItem("__mv_pending_review__", reviewText, reviewContext.summary)
                }
            } else if (reviewText != null && reviewContext != null) {
                list + EntryItem("__mv_pending_review__", reviewText, reviewContext.summary)
            } else if (idx >= 0) {
                list.toMutableList().also { it.removeAt(idx) }
            } else list
        }
    }

    /**
     * Removes every wave indicator; ensureWaveIndicator keeps their number at one or none.
     */
    fun removeWaveIndicator() {
        _chatMessages.update { list -> list.filter { it !is LoadingWaveItem } }
    }

    /**
     * The message id comes from the clock in milliseconds. The loading placeholder uses that id
     * plus "_pending" and stays until handleStateMessage runs removeLoadingItems.
     */
    fun sendUserMessage(text: String) {
        if (isGenerating) {
            _busyEvents.tryEmit(Unit)
            return
        }
        isGenerating = true
        val messageId = System.currentTimeMillis().toString()
        val requestId = UUID.randomUUID().toString()
        _chatMessages.update { list ->
            list + UserItem(messageId, text) + LoadingItem(messageId + "_pending")
        }
        // Logs the user's raw input text.
        EventTraceLogger.log(
            "user.action",
            mapOf("action" to "sendUserMessage", "user_input" to text),
        )
        // Per-request state is reset before the coroutine starts, so the stream it begins sees
        // fresh flags.
        hasStreamEnded = false
        stopRequested = false
        _lastError.value = null
        viewModelScope.launch {
            try {
                _isSending.value = true
                sendTextCoroutine(text, requestId)
            } finally {
                _isSending.value = false
                isGenerating = false
            }
        }
    }

    /**
     * Releases the player so it does not outlive the view model.
     */
    public override fun onCleared() {
        super.onCleared()
        player?.release()
        player = null
    }

    /** Marks the most recent thinking card as finished. */
    fun finishThinkingStream() {
        // Only the last thinking card is marked finished; with no thinking card the list stays
        // unchanged.
        _chatMessages.update { list ->
            val idx = list.indexOfLast { it is ThinkingItem }
            if (idx < 0) return@update list
            list.mapIndexed { i, item -> if (i == idx && item is ThinkingItem) item.copy(isOngoing = false) else item }
        }
    }

    /**
     * Stores the like state of an item and submits the feedback.
     * @param rating value sent with the feedback context
     */
    fun submitFeedback(rating: Int, itemId: String, isLike: Boolean) {
        // Blank ids are ignored, and a repeat of the stored choice sends nothing.
        if (itemId.isBlank()) return
        if (_feedbackStates.value[itemId] == isLike) return
        // The old value is kept for rollback. If changing a like to a dislike fails, the like
        // comes back; if a first choice fails, the entry is removed.
        val previous = _feedbackStates.value[itemId]
        _feedbackStates.update { it + (itemId to isLike) }
        // taskId and mode are read at call time from the latest merge step seen by
        // handleStateMessage.
        val context = FeedbackContext(
            flowUuid,
            _uiState.value.taskId,
            _uiState.value.mode,
            itemId,
            rating,
        )
        viewModelScope.launch {
            val result = feedbackService.submitFeedback(context, isLike)
            if (result.isFailure) {
                _feedbackStates.update {
                    if (previous == null) it - itemId else it + (itemId to previous)
                }
            }
        }
    }

    /** The create_prompt extra, else the session's own prompt: the first message of a session that has no history yet. */
    internal var createPrompt: String? = null

    /**
     * A non-null createPrompt wins even when blank; only null falls through to the session lookup.
     */
    internal suspend fun resolveInitPrompt(flowUuid: String): String? = createPrompt ?: resolveCachedPrompt(flowUuid)

    fun clearLastError() {
        _lastError.value = null
    }

    /**
     * Only switches the tab and keeps the current stage, unlike setStage.
     */
    fun selectTab(tab: ActiveTab) {
        _uiState.update { it.copy(activeTab = tab) }
    }
}
