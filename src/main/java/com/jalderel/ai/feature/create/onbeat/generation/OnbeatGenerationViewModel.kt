/*
 * Drives an on-beat video generation screen from a chat agent's event stream and the render
 * service. selectTemplate starts a single run, sendMessage posts user text behind a loading
 * placeholder, and every incoming ChatStreamEvent goes through handleEvent. handleEvent turns
 * State frames into segment, material and merge data in GenerationUiState, and turns structured
 * messages into chat items. The first State frame that carries a merge result with a video URL
 * starts pollMergeTask once. pollMergeTask checks the server merge task, creates one if needed and
 * polls it, and falls back to the URL from the frame when a step fails or polling times out. The
 * loading flow stays true only while that merge work runs, and the ExoPlayer is built lazily and
 * released in onCleared.
 */
package com.jalderel.ai.feature.create.onbeat.generation

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import app.chat.items.AgentContinueMessage
import app.chat.items.ChatMessage2
import app.chat.items.ContinueWithoutMemoryMessage
import app.chat.items.EntryItem
import app.chat.items.FallbackChipItem
import app.chat.items.InsufficientCreditsItem
import app.chat.items.LoadingWaveItem
import app.chat.items.RefundCreditsItem
import app.chat.items.RetryMessage
import app.chat.items.StepNameItem
import app.chat.items.ThinkingItem
import app.chat.items.UserItem
import com.jalderel.ai.spec.agent.ChatStreamEvent
import com.jalderel.ai.spec.agent.ChatStreamService
import com.jalderel.ai.spec.agent.StepMessage
import com.jalderel.ai.spec.agent.StructuredAssistantMessage
import com.jalderel.ai.spec.ai.AIService
import com.jalderel.ai.spec.ai.MusicSegment
import com.jalderel.ai.spec.ai.OnbeatFinal
import com.jalderel.ai.spec.ai.OnbeatMaterial
import com.jalderel.ai.spec.ai.OnbeatMaterialStatus
import com.jalderel.ai.spec.render.MergeTaskStatus
import com.jalderel.ai.spec.render.RenderService
import com.jalderel.ai.util.session.ProfileSyncer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resource.IdleState
import resource.LoadingState
import app.quadavik.ui.MetadataDecoders
import app.quadavik.ui.SuccessState

/**
 * Owns the screen state, the chat message list and the merge polling; the internal members are
 * shared with the run coroutines that feed events into handleEvent.
 */
class OnbeatGenerationViewModel(
    internal val aiService: AIService,
    internal val chatStreamService: ChatStreamService,
    internal val sessionRepo: ProfileSyncer,
    private val renderService: RenderService,
    /** i18n fallback：当 RUN_ERROR 帧无 message 时显示 */
    private val genericRunErrorMessage: String,
) : ViewModel() {

    /**
     * Starts on the Chat tab at wizard stage 0 with every resource slot Idle; taskId stays empty
     * until selectTemplate sets it.
     */
    private val _uiState = MutableStateFlow(
        GenerationUiState(
            taskId = "",
            videoId = "",
            tempo = null,
            prompt = "",
            styleId = "",
            selectedSegmentId = null,
            activeTab = GenerationTab.Chat,
            wizardStageIndex = 0,
            segments = IdleState,
            material = IdleState,
            finalVideo = IdleState,
            previewCover = null,
            isSessionStarting = false,
            sessionStartError = null,
        )
    )
    /**
     * Read-only views of the flows for the UI; only this class and the internal mutable accessors
     * write them.
     */
    val uiState: StateFlow<GenerationUiState> = _uiState.asStateFlow()

    private val _messages = MutableStateFlow<List<ChatMessage2>>(emptyList())
    val messages: StateFlow<List<ChatMessage2>> = _messages.asStateFlow()
    /**
     * Random per view model; every render-service call in pollMergeTask is keyed on it, and the
     * isNotBlank check before polling passes unless something reassigns it.
     */
    internal var sessionId: String = java.util.UUID.randomUUID().toString()

    /**
     * True from the moment merge polling is launched until pollMergeTask's finally block;
     * kickGenerationIfIdle will not send "continue" while it is set.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * templateStarted lets selectTemplate run once, and pollStarted lets merge polling start once;
     * neither is ever reset.
     */
    private var templateStarted = false
    private var pollStarted = false
    /**
     * With 30 attempts at 10 s each, polling after the first check can last about 300 s before the
     * cached-video fallback.
     */
    private val maxPollAttempts = 30
    private val pollIntervalMillis = 10_000L
    /**
     * Defaults to 9:16 and is overwritten by State frames that carry mv params; setFinalVideo
     * copies the current value into OnbeatFinal.
     */
    internal var aspectRatio = "9:16"
    /**
     * Filled from the merge result step; finishWithCachedVideo relies on it, and does nothing
     * while it is null.
     */
    internal var finalVideoUrl: String? = null
    internal var finalCoverUrl: String? = null
    /**
     * Music fields come from State frames' musicInfo; a blank URL or a null title or duration
     * leaves the earlier value in place.
     */
    internal var musicUrl: String? = null
    internal var musicTitle: String? = null
    internal var musicDuration: Double = 0.0
    @JvmField internal var player: ExoPlayer? = null

    /** The writable state and message flows and the stream handler, as the run coroutines name them. */
    internal val mutableUiState get() = _uiState
    internal val mutableMessages get() = _messages
    /**
     * Lets the run coroutines push events without passing the model; it routes to the member
     * handleEvent with this view model as model.
     */
    internal fun handleStreamEvent(event: ChatStreamEvent) = handleEvent(this, event)

    /**
     * 处理 SSE 事件，更新 UI 状态与消息列表。
     */
    internal fun handleEvent(model: OnbeatGenerationViewModel, event: ChatStreamEvent) {
        // A State frame can carry several steps at once, and each part is handled independently in
        // this order: error, music, mv params, merge result, generated segments, alignment.
        when (event) {
            is ChatStreamEvent.State -> {
                val msg = event.msg
                // State 帧带 error_message 时把 sessionStartError 设上
                val stateError = msg.errorMessage
                // A null or blank error message leaves sessionStartError as it was, so an earlier
                // error is not cleared by later frames.
                if (!stateError.isNullOrBlank()) {
                    _uiState.update {
                        it.copy(sessionStartError = MetadataDecoders())
                    }
                }
                // Music and merge values are written on model, while the state flows and
                // aspectRatio belong to this instance.
                val m = msg.musicInfo
                if (m != null) {
                    val url = m.s3Url
                    if (!url.isNullOrBlank()) model.musicUrl = url
                    m.title?.let { model.musicTitle = it }
                    m.duration?.let { model.musicDuration = it.toDouble() }
                }
                // mvParams is preferred, and vmParams is used only when mvParams is absent.
                val mv = msg.mvParams ?: msg.vmParams
                if (mv != null) {
                    aspectRatio = mv.aspectRatio
                }
                // Only the first MergeResultStep in the frame is used.
                val mergeResult = msg.steps
                    ?.filterIsInstance<StepMessage.MergeResultStep>()
                    ?.firstOrNull()
                if (mergeResult != null) {
                    val url = mergeResult.videoUrl
                    if (!url.isNullOrBlank()) {
                        model.finalVideoUrl = url
                        model.finalCoverUrl = mergeResult.coverUrl
                        // 有最终视频封面时用作预览背景
                        mergeResult.coverUrl.takeIf { !it.isNullOrBlank() }?.let { cover ->
                            _uiState.update { it.copy(previewCover = cover) }
                        }
                        val videoId = mergeResult.base.id
                        // pollStarted is set before the coroutine launches, so later frames that
                        // repeat the merge result cannot start a second poll.
                        if (!model.pollStarted && model.sessionId.isNotBlank()) {
                            model.pollStarted = true
                            // Cleared again in pollMergeTask's finally block, whichever way
                            // polling ends.
                            _loading.value = true
                            model.viewModelScope.launch {
                                pollMergeTask(model, videoId)
                            }
                        }
                    }
                }
                val segStep = msg.steps
                    ?.filterIsInstance<StepMessage.GenerateMaterialsStep>()
                    ?.firstOrNull()
                val segments = segStep?.videoSegmentResult ?: emptyList()
                // An empty or missing segment list leaves the segments slot untouched, for example
                // still Loading after StepStarted.
                if (segments.isNotEmpty()) {
                    val firstPrompt = segments.firstOrNull()?.positivePrompt?.takeIf { it.isNotBlank() }
                    val mapped = segments.map { seg ->
                        val startSec = seg.startTime ?: 0.0
                        val endSec = seg.endTime ?: 0.0
                        // For example, startTime 1.5 and endTime 4.0 with no expectedDuration give
                        // startMs 1500, endMs 4000 and durationMs 2500; missing times count as 0.
                        val startMs = (startSec * 1000).toLong()
                        val endMs = (endSec * 1000).toLong()
                        // 优先用 expected_duration(秒)，没有则取 end - start；转 ms 给 UI.
                        val expectedSec = seg.expectedDuration
                            ?: ((seg.endTime ?: 0.0) - (seg.startTime ?: 0.0))
                        // Tempo, energy, beats and musicId are not in the step, so they are set to
                        // zero or empty values.
                        com.jalderel.ai.spec.ai.MusicSegment(
                            id = seg.id,
                            musicId = "",
                            startMs = startMs,
                            endMs = endMs,
                            tempo = 0,
                            energy = 0f,
                            beats = emptyList(),
                            videoUrl = seg.videoUrl,
                            coverUrl = seg.coverUrl,
                            durationMs = (expectedSec * 1000).toLong(),
                        )
                    }
                    // The prompt is replaced only when the first segment has a non-blank positive
                    // prompt, and a segment the user already selected is kept.
                    _uiState.update {
                        it.copy(
                            segments = SuccessState(mapped),
                            prompt = firstPrompt ?: it.prompt,
                            selectedSegmentId = it.selectedSegmentId ?: segments.firstOrNull()?.id,
                        )
                    }
                }
                val alignment = msg.steps
                    ?.filterIsInstance<StepMessage.CalculateAlignmentStep>()
                    ?.firstOrNull()
                if (alignment != null) {
                    // The cover is found only if segments is already a SuccessState; otherwise
                    // segCoverUrl is null and the material has no cover.
                    val current = _uiState.value
                    // 取选中段(未选中时取第一段)的 cover
                    val segments = (current.segments as? SuccessState<List<MusicSegment>>)?.value
                    val targetId = current.selectedSegmentId ?: segments?.firstOrNull()?.id
                    val segCoverUrl = segments?.firstOrNull { it.id == targetId }?.coverUrl
                    // segmentId is climaxChoose as text, or empty when absent; durationMs is 0 and
                    // the status is always READY.
                    val material = OnbeatMaterial(
                        id = alignment.base.id,
                        segmentId = alignment.climaxChoose?.toString() ?: "",
                        visualUrl = alignment.videoUrl,
                        durationMs = 0L,
                        status = OnbeatMaterialStatus.READY,
                    ).copy(
                        coverUrl = segCoverUrl,
                    )
                    _uiState.update { it.copy(material = SuccessState(material)) }
                }
            }
            is ChatStreamEvent.Structured -> {
                val sm = event.msg
                // The placeholder is removed for every structured message, including kinds that
                // map to no item below.
                _messages.update { current -> current.filterNot { it is LoadingWaveItem } }
                // The id comes from the millisecond clock, so two messages in the same millisecond
                // get the same id.
                val id = "s_${System.currentTimeMillis()}"
                val item: ChatMessage2? = when (sm) {
                    is StructuredAssistantMessage.ShowStepName -> StepNameItem(
                        id = id,
                        displayName = sm.displayName,
                    )
                    is StructuredAssistantMessage.LlmThinking -> ThinkingItem(
                        id = id,
                        label = "Thinking\u2026",
                        body = sm.text,
                    )
                    is StructuredAssistantMessage.CheckStepResult -> EntryItem(
                        id,
                        sm.displayName,
                        "",
                    )
                    is StructuredAssistantMessage.ShowContinue ->
                        AgentContinueMessage(id = id)
                    is StructuredAssistantMessage.ShowContinueWithoutMemory ->
                        ContinueWithoutMemoryMessage(id = id)
                    is StructuredAssistantMessage.ShowRetry -> RetryMessage(
                        id = id,
                        isPartialFailed = sm.isPartialFailed,
                    )
                    is StructuredAssistantMessage.RefundSessionCredits -> RefundCreditsItem(
                        refund = sm.refund,
                        apology = sm.apology,
                        total = sm.total,
                        id = id,
                    )
                    is StructuredAssistantMessage.InsufficientCredits -> InsufficientCreditsItem(
                        id = id,
                    )
                    is StructuredAssistantMessage.FallbackChip -> FallbackChipItem(
                        id = id,
                        name = sm.name,
                        status = sm.status,
                    )
                    // 下列语义 onbeat 不渲染
                    is StructuredAssistantMessage.ThinkingStart,
                    is StructuredAssistantMessage.ThinkingEnd,
                    is StructuredAssistantMessage.NeedCreditsForStoryboardImages,
                    is StructuredAssistantMessage.NeedCreditsForVideoSegments,
                        -> null
                }
                // Null means a kind this screen does not render; nothing is added for it.
                if (item != null) {
                    _messages.update { it + item }
                }
            }
            is ChatStreamEvent.RunError -> {
                // Logs the server code and message.
                android.util.Log.w(
                    "OnbeatSse",
                    "RUN_ERROR code=${event.code} msg=${event.message}",
                )
                _messages.update { list -> list.filterNot { it is LoadingWaveItem } }
                // A missing or blank server message falls back to genericRunErrorMessage.
                val displayMsg = event.message?.takeIf { it.isNotBlank() } ?: genericRunErrorMessage
                _uiState.update {
                    it.copy(sessionStartError = MetadataDecoders())
                }
            }
            is ChatStreamEvent.Disconnected ->
                android.util.Log.w(
                    "OnbeatSse",
                    "SSE disconnected: ${event.reason}",
                )
            is ChatStreamEvent.RunStarted -> {
                // 收到服务端首帧（run_started）— 把 LoadingWaveItem 占位移除。
                _messages.update { list -> list.filterNot { it is LoadingWaveItem } }
            }
            is ChatStreamEvent.TextChunk -> {
                // onbeat 不渲染流式 token 文本
            }
            is ChatStreamEvent.StepStarted -> {
                // 按步骤名把对应 slot 置为 loading
                when (event.name) {
                    "generate_materials" -> _uiState.update {
                        // Each slot goes to Loading when its step starts, until a later State
                        // frame or the merge poll fills it; other step names change nothing.
                        it.copy(segments = LoadingState)
                    }
                    "calculate_alignment" -> _uiState.update {
                        it.copy(material = LoadingState)
                    }
                    "post_production" -> _uiState.update {
                        it.copy(finalVideo = LoadingState)
                    }
                }
            }
            is ChatStreamEvent.StepFinished -> {
                // 不处理
            }
            is ChatStreamEvent.RunFinished -> {
                // 整个 run 结束
            }
            is ChatStreamEvent.Reconnecting -> {
                // onbeat 不展示重连提示
            }
        }
    }

    /**
     * §4.8: 先查合成任务(poll-first), 已成功直接出片; 进行中直接轮询;
     * 其余状态 saveMergeConfig + createMergeTask 后轮询.
     * 任一步失败或轮询超时都兜底用 State 帧里已有的视频 url 出片.
     */
    internal suspend fun pollMergeTask(model: OnbeatGenerationViewModel, videoId: String) {
        // The finally block clears loading on every exit, including early returns and
        // cancellation.
        try {
            // ── 1. poll-first: 查询失败时隔 2s 重试, 共最多 3 次 ──
            var attempts = 1
            // The first lookup is tried up to 3 times with 2 s between tries, so it waits at most
            // 4 s before giving up.
            var first = model.renderService.getMergeTaskDetail(model.sessionId)
            while (first.isFailure && attempts < 3) {
                delay(2_000)
                first = model.renderService.getMergeTaskDetail(model.sessionId)
                attempts++
            }
            // When all three lookups fail, the URL from the State frame is shown instead of
            // creating a new merge task.
            if (first.isFailure) {
                Log.w(
                    "OnbeatSse",
                    "onbeat §4.8 poll-first 查询连续失败,兜底显 8s effect 防重复付费 (${first.exceptionOrNull()?.message})",
                )
                model.finishWithCachedVideo(videoId)
                return
            }
            // A null detail or status falls into the else branch and creates a new task.
            val detail = first.getOrNull()
            when (detail?.statusEnum) {
                MergeTaskStatus.SUCCESS -> {
                    // 成功但无 url 时落轮询
                    val url = detail?.finalVideoUrl
                    // SUCCESS without a URL falls through to polling rather than returning.
                    if (url != null) {
                        model.setFinalVideo(videoId, url); return
                    }
                }
                MergeTaskStatus.RENDERING -> Unit // 落轮询
                // 其余状态(含 null)重新保存 config 并创建合成任务.
                else -> {
                    // config 构造失败 → 兜底 8s effect.
                    val config = withContext(Dispatchers.Default) {
                        model.buildTimelineJson()
                    } ?: run {
                        android.util.Log.w(
                            "OnbeatSse",
                            "onbeat §4.8: 构造 config 缺真值 → 兜底显 8s effect",
                        )
                        model.finishWithCachedVideo(videoId); return
                    }
                    // The config is saved before the task is created, and both calls use the same
                    // config; either failure ends with the cached video.
                    val saveErr = model.renderService.saveMergeConfig(model.sessionId, config).exceptionOrNull()
                    if (saveErr != null) {
                        android.util.Log.w("OnbeatSse", "onbeat §4.8: saveMergeConfig 失败 — 兜底显 8s effect (${saveErr.message})")
                        model.finishWithCachedVideo(videoId); return
                    }
                    val createErr = model.renderService.createMergeTask(model.sessionId, config).exceptionOrNull()
                    if (createErr != null) {
                        android.util.Log.w("OnbeatSse", "onbeat §4.8: createMergeTask 失败 — 兜底显 8s effect (${createErr.message})")
                        model.finishWithCachedVideo(videoId); return
                    }
                }
            }
            // ── 2. 轮询合成结果 ──
            repeat(model.maxPollAttempts) {
                // Each round waits first, so the first recheck comes 10 s after the initial check
                // or task creation.
                delay(model.pollIntervalMillis)
                // A failed lookup only skips this round; polling continues until the attempts run
                // out.
                val next = model.renderService.getMergeTaskDetail(model.sessionId).getOrNull() ?: return@repeat
                when (next.statusEnum) {
                    MergeTaskStatus.SUCCESS -> {
                        // SUCCESS without a URL keeps polling.
                        next.finalVideoUrl?.let { model.setFinalVideo(videoId, it); return }
                    }
                    // A FAILED task logs the error message or fail reason, then shows the cached
                    // video.
                    MergeTaskStatus.FAILED -> {
                        android.util.Log.w("OnbeatSse", "onbeat §4.8 failed: ${next.errorMessage ?: next.failReason}")
                        model.finishWithCachedVideo(videoId); return
                    }
                    else -> Unit
                }
            }
            // 轮询超时兜底
            model.finishWithCachedVideo(videoId)
        } finally {
            // 任何路径退出都关 loading
            _loading.value = false
        }
    }

    /**
     * Wraps the URL in OnbeatFinal, using the merge step's cover and the current aspectRatio;
     * duration and resolution are not known here, so they stay at 0 and empty.
     */
    private fun setFinalVideo(
        videoId: String,
        url: String,
    ) {
        _uiState.update {
            it.copy(
                finalVideo =
                SuccessState(
                    OnbeatFinal(
                        workId = videoId,
                        videoUrl = url,
                        thumbnailUrl = finalCoverUrl,
                        durationMs = 0L,
                        resolution = "",
                        aspectRatio = aspectRatio,
                    ),
                ),
            )
        }
    }

    /**
     * Builds the player once on the application context and returns the same instance after that;
     * onCleared releases it.
     */
    fun ensurePlayer(context: Context): ExoPlayer {
        val existing = player
        if (existing != null) return existing
        val next = ExoPlayer.Builder(context.applicationContext).build()
        player = next
        return next
    }

    /**
     * Without a cached URL the finalVideo slot is left unchanged, so it may stay Loading.
     */
    private fun finishWithCachedVideo(videoId: String) {
        val url = finalVideoUrl ?: return
        setFinalVideo(videoId, url)
    }

    /**
     * Only the first call has any effect: it replaces the message list with a single loading wave
     * and launches startEffectsRun.
     */
    fun selectTemplate(templateId: String) {
        if (templateStarted) return
        templateStarted = true
        _uiState.update { it.copy(taskId = templateId, isSessionStarting = true, sessionStartError = null) }
        _messages.update { listOf(LoadingWaveItem("loading_wave")) }
        viewModelScope.launch {
            startEffectsRun()
        }
    }

    /**
     * Tab, stage and segment selection only copy the state; they make no network calls.
     */
    fun selectTab(tab: GenerationTab) = _uiState.update { it.copy(activeTab = tab) }
    fun showPreview(index: Int) = _uiState.update {
        it.copy(activeTab = GenerationTab.Preview, wizardStageIndex = index)
    }
    fun selectSegment(segmentId: String) = _uiState.update { it.copy(selectedSegmentId = segmentId) }

    /** The materials are accepted: the preview moves to post-production and the agent is told to go on. */
    fun completeGeneration() {
        // Stage index 2 is the post-production preview; sendMessage appends the user item and
        // placeholder before the send runs.
        showPreview(2)
        sendMessage("continue")
    }

    /**
     * Set by kickGenerationIfIdle and never reset, so it sends at most one automatic "continue".
     */
    private var materialsKicked = false

    /**
     * Asks the agent, once per view model, to go on to the materials step when nothing has asked
     * yet: the segments are in, the material slot is still empty, no merge is loading and no
     * "continue" has been sent (the music matching Confirm sends its own).
     */
    fun kickGenerationIfIdle() {
        val state = _uiState.value
        // The material slot must be exactly IdleState, so Loading or Success blocks the kick; the
        // text match is exact, so any other casing does not count as a prior "continue".
        if (!materialsKicked && state.segments is SuccessState && state.material == IdleState && !_loading.value &&
            _messages.value.none { it is UserItem && it.text == "continue" }) {
            materialsKicked = true
            sendMessage("continue")
        }
    }
    /**
     * Only selects the segment; it sends nothing to the agent.
     */
    fun send(segmentId: String) = selectSegment(segmentId)
    /** The wizard stage the preview shows, as the stage click listeners name it. */
    fun selectStage(index: Int) = showPreview(index)

    /** Regenerates a step's resources (the materials stage's edit and regenerate). */
    fun modifyStepResource(params: com.jalderel.ai.spec.agent.ModifyStepResourceParams) {
        // Runs regenerateEffects in the view model scope, so it is cancelled when the view model
        // is cleared.
        viewModelScope.launch { regenerateEffects(params) }
    }

    /**
     * A new SseErrorHandler is built for each error and invoked with the collector and cause.
     */
    internal suspend fun handleStreamError(collector: kotlinx.coroutines.flow.FlowCollector<ChatStreamEvent>, cause: Throwable) =
        SseErrorHandler()(collector, cause)
    /**
     * Blank content is ignored; each message gets a fresh correlation id, and its placeholder id
     * is the user item's id plus "_pending".
     */
    fun sendMessage(content: String) {
        if (content.isBlank()) return
        val userMsg = UserItem(id = System.currentTimeMillis().toString(), text = content)
        val correlationId = java.util.UUID.randomUUID().toString()
        // 末尾追一个 LoadingWaveItem 占位，收到 run_started / 结构化消息 / RUN_ERROR 时移除。
        _messages.update {
            it + userMsg + LoadingWaveItem(id = "${userMsg.id}_pending")
        }
        viewModelScope.launch { sendUserMessage(content, correlationId) }
    }
    companion object {
        /** The stream handler as the Java stream collectors call it. */
        @JvmStatic
        fun handleEvent(model: OnbeatGenerationViewModel, event: ChatStreamEvent) = model.handleEvent(model, event)
    }

    /**
     * Releases the player and drops the reference, so a later ensurePlayer call would build a new
     * one.
     */
    override fun onCleared() {
        super.onCleared()
        player?.release()
        player = null
    }
}
