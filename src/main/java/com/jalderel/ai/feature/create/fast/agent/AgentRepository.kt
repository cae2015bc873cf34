/*
 * Keeps one agent chat's state in a StateFlow and feeds it from two kinds of source: loaders for
 * messages, workspace state and assets, and the agent's live stream of JSON chunks. Every change
 * passes through FastAgentStateReducer. emit drops any event whose thread id or generation token
 * is no longer current, so work left over from an earlier thread or a reset cannot touch the new
 * state. handleStreamItem turns each chunk into message patches, keeps message and part context
 * between chunks in a FastStreamChunkNormalizer, and skips patches already delivered before a
 * resume. refreshThread loads everything under a mutex and then resumes the stream when the loaded
 * state names a run that is not yet streaming, while many later members are further names that
 * forward to these same methods and fields.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastActivityStatus
import com.jalderel.ai.spec.fast.agent.FastAgentFailure
import com.jalderel.ai.spec.fast.agent.FastAgentFailureKind
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.agent.FastAgentService
import com.jalderel.ai.spec.fast.agent.FastAgentStreamItem
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadService
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole
import com.jalderel.ai.spec.fast.agent.FastModelOption
import com.jalderel.ai.spec.fast.agent.FastThreadMessages
import com.jalderel.ai.spec.fast.artifact.FastConversationArtifactService
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsIds
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAssets
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceService
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceState

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.launch
import com.jalderel.ai.spec.fast.agent.FastChatCommand
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * preset is the agent kind placed in the initial state and in the state that resetSession
 * rebuilds; reset builds its state from the default arguments instead.
 */
class AgentRepository internal constructor(
    internal val agentService: FastAgentService,
    internal val workspaceService: FastWorkspaceService,
    chatAttachmentUploadService: FastChatAttachmentUploadService,
    conversationArtifactService: FastConversationArtifactService,
    internal val scope: CoroutineScope,
    analyticsService: FastAnalyticsService,
    diagnosticLogger: (String) -> Unit,
    preset: FastAgentKind = FastAgentKind.STORYBOARD,
) {
    internal val artifactService = conversationArtifactService
    internal val analytics = analyticsService
    private val diagnostics = diagnosticLogger
    internal val agentKind = preset

    companion object {
        /**
         * Four entries: 0, 120, 300 and 600, which retryDelays hands out as a list.
         */
        val RETRY_DELAYS_SEC = longArrayOf(0, 2 * 60, 5 * 60, 10 * 60)
    }

    /**
     * startStream cancels the previous job before it stores a new one, so at most one reconnect
     * collection is held here at a time.
     */
    internal var streamJob: Job? = null
    private var refreshJob: Job? = null
    private var threadJob: Job? = null
    private var workspaceJob: Job? = null
    /**
     * Token that reset, resetSession and nextSequence raise by one. Work captures it when it
     * starts, and isCurrent compares it under stateLock; currentGeneration also reads it under
     * that lock.
     */
    internal var generation = 0L
    /**
     * requestRefresh sets this when a refresh is already running. refreshThread's loop reads it to
     * run one more pass, and cancelJobs clears it.
     */
    private var refreshPending = false
    /**
     * record sets this when a run starts. runDurationMs measures from it and returns null while it
     * is unset.
     */
    internal var runStartMs: Long? = null
    /**
     * Thread hash plus status of the last analytics event, so logRunStatus can skip an identical
     * repeat.
     */
    private var lastStatusKey: String? = null
    private var retryJob: Job? = null
    /**
     * handleStreamItem stamps this for every current item; lastSuccessAt exposes it to the
     * heartbeat policy.
     */
    internal var lastStreamItemMs = 0L
    internal var lastSyncMs = 0L
    /**
     * handleStreamItem sets this true when an item arrives, and onStreamError sets it false.
     */
    internal var streamActive = false

    /**
     * Exposed as clock; runDurationMs reads System.currentTimeMillis directly rather than through
     * this.
     */
    private val nowMs: () -> Long = { System.currentTimeMillis() }

    /**
     * Observers read uiState, the read-only view; only this class and its helpers write the
     * mutable flow.
     */
    val state = MutableStateFlow(FastAgentChatState(agentKind = agentKind))
    val uiState: StateFlow<FastAgentChatState> = state.asStateFlow()

    /**
     * Monitor for stateActive and generation, the two fields isCurrent reads together.
     */
    internal val stateLock = Any()
    /**
     * Jobs started through launchTracked, guarded by their own monitor rather than stateLock. Each
     * job removes itself when it completes, and cancelJobs cancels whatever is left.
     */
    internal val activeJobs = LinkedHashSet<Job>()
    /**
     * reset sets this false and nothing in this class sets it back, so after reset isCurrent is
     * false for every thread and token.
     */
    private var stateActive = true

    /**
     * refreshThread, syncMessages, refreshState, refreshAssets, reloadWorkspace and
     * refreshThreadSnapshot each hold this while they load and apply, so one batch of results
     * lands at a time. The mutex is not reentrant, so a method holding it must not call another
     * that takes it.
     */
    private val mutex = Mutex()
    /**
     * reset closes this manager; resetSession leaves it open.
     */
    private val attachmentUploads = AttachmentUploadManager(
        chatAttachmentUploadService,
        scope,
        FastStateListener(this, 0),
        FastStateListener(this, 1),
    )

    /**
     * Callers capture this before starting work and pass it back to emit and the other
     * thread-scoped methods.
     */
    fun currentGeneration(): Long = synchronized(stateLock) { generation }

    /**
     * True only while the repository has not been reset, the token matches the latest generation,
     * and the state still shows this thread. For example, a load started with generation 3 that
     * finishes after nextSequence moved the token to 4 has its result dropped.
     */
    internal fun isCurrent(threadId: String, generation: Long): Boolean =
        synchronized(stateLock) { stateActive && this.generation == generation } && state.value.threadId == threadId

    /**
     * Applies an event through the reducer with no currency check; work tied to a thread and token
     * goes through emit instead.
     */
    internal fun dispatch(event: FastAgentListener) {
        state.update { current -> FastAgentStateReducer.reduce(current, event) }
    }

    /**
     * Checks currency twice: once to skip the update entirely, and again inside update, because
     * the lambda can rerun when updates collide and a reset may land in between. In that case the
     * state is left unchanged.
     */
    internal fun emit(threadId: String, generation: Long, event: FastAgentListener) {
        if (isCurrent(threadId, generation)) {
            state.update { current ->
                if (isCurrent(threadId, generation)) FastAgentStateReducer.reduce(current, event) else current
            }
        }
    }

    /**
     * A stream that was reconnecting when it failed becomes ERROR, and any other state becomes
     * CONNECT_FAILED.
     */
    private fun withConnection(s: FastAgentChatState, connected: Boolean) = s.copy(
        connectionStatus = if (connected) ConnectionState.ERROR else ConnectionState.CONNECT_FAILED,
    )

    /**
     * A connection failure only changes connectionStatus, so the messages already shown stay in
     * place. Any other error, including one that is not a FastAgentFailure, becomes an ErrorEvent
     * carrying the failure's user message or else the exception message.
     */
    internal fun onStreamError(threadId: String, generation: Long, e: Throwable) {
        streamActive = false
        val failure = e as? FastAgentFailure
        if (failure?.kind == FastAgentFailureKind.CONNECTION) {
            if (isCurrent(threadId, generation)) {
                state.update { current -> if (isCurrent(threadId, generation)) withConnection(current, current.connectionStatus == ConnectionState.RECONNECTING) else current }
            }
        } else {
            emit(threadId, generation, ErrorEvent(failure?.userMessage ?: e.message))
        }
    }

    /** Applies one stream item; returns true once the run has finished. */
    internal fun handleStreamItem(
        item: FastAgentStreamItem,
        threadId: String,
        generation: Long,
        normalizer: FastStreamChunkNormalizer,
    ): Boolean {
        // Items for an old thread or token change nothing and report the run as not finished.
        if (!isCurrent(threadId, generation)) return false
        lastStreamItemMs = nowMs()
        streamActive = true
        // Any item that arrives shows the link is back, so a RECONNECTING status becomes
        // CONNECTED.
        if (state.value.connectionStatus == ConnectionState.RECONNECTING && isCurrent(threadId, generation)) {
            state.update { current ->
                if (isCurrent(threadId, generation)) current.copy(connectionStatus = ConnectionState.CONNECTED) else current
            }
        }
        return when (item) {
            is FastAgentStreamItem.Chunk -> {
                // Read before this chunk is applied; patches at or below this sequence were
                // already delivered before the resume.
                val afterSequence = state.value.activeRunAfterSequence
                val chunk = item
                val log = normalizer.log
                // A payload that cannot be parsed, or that is not a JSON object, becomes null, and
                // the chunk yields no patches.
                val root = runCatching { normalizer.json.parseToJsonElement(chunk.raw.value) }.getOrNull() as? JsonObject
                val patches: List<FastAgentMessagePatch> = run normalize@{
                    if (root == null) {
                        log("normalize type=${chunk.type ?: "unknown"} patchCount=0 dropReason=json_parse_failed")
                        return@normalize emptyList()
                    }
                    // The chunk's own type takes priority over the JSON type field, and data falls
                    // back to the root object when there is no data object.
                    val type = chunk.type ?: stringOf(root, "type") ?: "unknown"
                    val data = objectOf(root, "data") ?: root
                    // The message id is looked up in the chunk field, then the root, then data;
                    // blank values are skipped at each step.
                    val explicitMessageId = chunk.messageId?.let { nonBlankOrNull(it) }
                        ?: stringOf(root, "message_id", "messageId")?.let { nonBlankOrNull(it) }
                        ?: stringOf(data, "message_id", "messageId")?.let { nonBlankOrNull(it) }
                    // start opens a message: it sets the message id and role and clears both open
                    // part ids, but yields no patch. A start without an id is dropped and keeps
                    // the previous context.
                    if (type == "start") {
                        if (explicitMessageId == null) {
                            log("normalize type=start patchCount=0 dropReason=missing_message_id")
                            return@normalize emptyList()
                        }
                        normalizer.messageId = explicitMessageId
                        normalizer.role = roleOf(stringOf(root, "role"), FastMessageRole.ASSISTANT)
                        normalizer.textPartId = null
                        normalizer.reasoningPartId = null
                        log("normalize type=start resolvedMessageId=${normalizer.messageId} patchCount=0 dropReason=control")
                        return@normalize emptyList()
                    }
                    // A chunk may name its own message id, which then becomes the context. Without
                    // one it inherits the id from the last start, and with neither it is dropped.
                    if (explicitMessageId != null) normalizer.messageId = explicitMessageId
                    val messageId = explicitMessageId ?: normalizer.messageId ?: run {
                        log("normalize type=$type patchCount=0 dropReason=missing_message_context")
                        return@normalize emptyList()
                    }
                    // roleOf gets the previous role as its fallback, and the result becomes the
                    // new previous role, which starts as ASSISTANT.
                    val role = roleOf(stringOf(root, "role"), normalizer.role)
                    normalizer.role = role
                    val explicitPartId = chunk.partId?.let { nonBlankOrNull(it) }
                        ?: stringOf(root, "id", "part_id", "partId")?.let { nonBlankOrNull(it) }
                        ?: stringOf(data, "id", "part_id", "partId")?.let { nonBlankOrNull(it) }
                    // The sequence is taken from seq or sequence in the root, then data, then
                    // data.detail; if none is found, the patches skip sequence filtering.
                    val sequence = longOf(root, "seq", "sequence")
                        ?: longOf(data, "seq", "sequence")
                        ?: objectOf(data, "detail")?.let { longOf(it, "seq", "sequence") }

                    val controlDrop = "normalize type=$type resolvedMessageId=$messageId patchCount=0 dropReason=control"
                    // Boundary types only move the open part ids. reasoning-start goes on to build
                    // a patch, while step, metadata and text boundaries yield none. text-start
                    // fixes the text part id, so later text-delta chunks without an id append to
                    // the same part; for message m1 with no id given, that part is m1:text.
                    when (type) {
                        "reasoning-start" -> normalizer.reasoningPartId = explicitPartId ?: "$messageId:reasoning"
                        "start-step", "message-metadata", "finish-step" -> {
                            log(controlDrop)
                            return@normalize emptyList()
                        }
                        "text-end" -> {
                            normalizer.textPartId = null
                            log(controlDrop)
                            return@normalize emptyList()
                        }
                        "text-start" -> {
                            normalizer.textPartId = explicitPartId ?: "$messageId:text"
                            log(controlDrop)
                            return@normalize emptyList()
                        }
                    }

                    // Reasoning and text chunks without an id reuse the open part, else
                    // messageId:reasoning or messageId:text. Stage progress with stages gets a
                    // per-event id. For example, on message m1 with sequence 7 it is
                    // m1:data-stage-progress:seq:7, and without a sequence it takes the next
                    // counter value, so each event keeps its own part.
                    val partId: String = when (type) {
                        "reasoning-delta", "reasoning-start", "reasoning-end", "reasoning" ->
                            explicitPartId ?: normalizer.reasoningPartId ?: "$messageId:reasoning"
                        "text", "text-delta" ->
                            explicitPartId ?: normalizer.textPartId ?: "$messageId:text"
                        "data-stage-progress" -> explicitPartId ?: run {
                            val stages = elementsOf(data, "stages")
                            if (stages != null && stages.isNotEmpty()) {
                                if (sequence != null) {
                                    "$messageId:data-stage-progress:seq:$sequence"
                                } else {
                                    "$messageId:data-stage-progress:event:${normalizer.stageEventCounter++}"
                                }
                            } else {
                                fallbackPartId(data, messageId, "data-stage-progress")
                            }
                        }
                        else -> explicitPartId ?: fallbackPartId(data, messageId, type)
                    }
                    // Deltas append to the part, reasoning-end completes it, and every other type
                    // replaces the part that has the same id.
                    val mergeMode = when (type) {
                        "text-delta", "reasoning-delta" -> MergeMode.APPEND
                        "reasoning-end" -> MergeMode.COMPLETE_STREAM
                        else -> MergeMode.REPLACE
                    }
                    // finish, abort and error end the run; an accepted terminal patch makes
                    // handleStreamItem emit FinishedEvent.
                    val terminal = type == "finish" || type == "abort" || type == "error"
                    val raw = chunk.raw

                    val parts: List<FastMessagePart> = run parts@{
                        // A stage-progress chunk whose stages include objects becomes one Activity
                        // per stage object, each id suffixed with the stage name or its index. For
                        // example, part p with stages named render and one unnamed at index 1
                        // gives p:render and p:1, and each also carries p itself.
                        if (type == "data-stage-progress") {
                            val stages = (elementsOf(data, "stages") ?: emptyList()).mapNotNull { it as? JsonObject }
                            if (stages.isNotEmpty()) {
                                val stageRunId = stringOf(data, "stageRunId", "stage_run_id")
                                    ?: stringOf(root, "stageRunId", "stage_run_id")
                                // One activity per stage, keyed by stage name or position.
                                return@parts stages.mapIndexed { index, stage ->
                                    val stageKey: Any = stringOf(stage, "stage") ?: index
                                    val status = stringOf(stage, "status")
                                    val step = stringOf(stage, "step")
                                        ?: objectOf(stage, "detail")?.let { stringOf(it, "step") }
                                    val stageName = stringOf(stage, "stage")
                                    val title = stageName ?: (stringOf(stage, "title", "label") ?: type)
                                    // The status text comes from status, then step, then state.
                                    val activityStatus = activityStatusOf(status ?: step ?: stringOf(stage, "state"))
                                    val message = stringOf(stage, "message", "subtitle", "description", "label")
                                    FastMessagePart.Activity(
                                        "$partId:$stageKey", title, activityStatus, raw, message,
                                        progressOf(stage), type, step, status, stageName, stageRunId, partId,
                                    )
                                }
                            }
                        }
                        // Every other type, and stage progress with no stage objects, maps to a
                        // single part.
                        val part: FastMessagePart = when (type) {
                            "reasoning-delta", "reasoning-start", "reasoning-end", "reasoning" -> {
                                // A reasoning part keeps streaming until reasoning-end arrives or
                                // data reports state done; missing text becomes an empty string.
                                val text = stringOf(data, "text", "delta") ?: ""
                                val streaming = type != "reasoning-end" && stringOf(data, "state") != "done"
                                FastMessagePart.Reasoning(partId, text, streaming)
                            }
                            "data-agent-activity", "data-stage-progress" -> {
                                val source = if (type == "data-stage-progress") {
                                    elementsOf(data, "stages")?.let { stages ->
                                        stages.mapNotNull { it as? JsonObject }.firstOrNull() ?: data
                                    } ?: data
                                } else {
                                    data
                                }
                                val status = stringOf(source, "status")
                                val step = stringOf(source, "step")
                                    ?: objectOf(source, "detail")?.let { stringOf(it, "step") }
                                val title = stringOf(source, "stage", "title", "label") ?: type
                                val activityStatus = activityStatusOf(status ?: step ?: stringOf(source, "state"))
                                val message = stringOf(source, "message", "subtitle", "description")
                                // The stage run id is taken from the source first, then data, then
                                // the root object.
                                val stageRunId = stringOf(source, "stageRunId", "stage_run_id")
                                    ?: stringOf(data, "stageRunId", "stage_run_id")
                                    ?: stringOf(root, "stageRunId", "stage_run_id")
                                FastMessagePart.Activity(
                                    partId, title, activityStatus, raw, message, progressOf(source),
                                    type, step, status, stringOf(source, "stage"), stageRunId,
                                )
                            }
                            "finish" -> FastMessagePart.Finish(partId, stringOf(data, "message"))
                            "data-review-request" -> {
                                // Primitive actions become strings through their content, JSON
                                // nulls are dropped, and locked defaults to false.
                                val actions = (elementsOf(data, "actions") ?: emptyList())
                                    .mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                                FastMessagePart.Review(
                                    partId,
                                    stringOf(data, "title", "heading"),
                                    stringOf(data, "body", "message", "description", "text"),
                                    stringOf(data, "target_id", "targetId", "id"),
                                    booleanOf(data, "locked", "is_locked", "isLocked") ?: false,
                                    actions,
                                    stringOf(data, "status"),
                                )
                            }
                            "data-warning" -> FastMessagePart.Warning(
                                partId,
                                stringOf(data, "message", "title", "warning") ?: "Warning",
                            )
                            "data-need-credits-to-create-video-segments", "data-credit-notice" -> {
                                // Credit figures come from a nested credits object when there is
                                // one, else from data; title and message are always read from
                                // data.
                                val credits = objectOf(data, "credits") ?: data
                                FastMessagePart.Credits(
                                    partId,
                                    intOf(credits, "required", "required_credits", "video_segments_need_total_credits"),
                                    intOf(credits, "available", "available_credits"),
                                    booleanOf(credits, "locked", "is_locked", "isLocked") ?: false,
                                    intOf(credits, "video_segments_count", "count"),
                                    intOf(credits, "video_segments_unit_credits", "unit_credits", "unitCredits"),
                                    intOf(credits, "video_segments_need_total_credits", "total_credits", "totalCredits"),
                                    stringOf(data, "title", "heading"),
                                    stringOf(data, "message", "description", "reason"),
                                    stringOf(credits, "quoteKind", "quote_kind"),
                                )
                            }
                            "file", "audio" -> {
                                // A blank audio url counts as absent. The media type falls back to
                                // audio for audio chunks or whenever an audio url is present, and
                                // the url itself falls back to the audio url keys.
                                val audioUrl = nonBlankOrNull(stringOf(data, "audio_url", "audioUrl"))
                                val name = stringOf(data, "filename", "name")
                                val mediaType = stringOf(data, "mediaType", "media_type", "mime_type", "mimeType", "content_type", "contentType")
                                    ?: if (type == "audio" || audioUrl != null) "audio" else null
                                FastMessagePart.File(
                                    partId,
                                    name,
                                    mediaType,
                                    stringOf(data, "url", "src", "href", "audio_url", "audioUrl"),
                                    stringOf(data, "asset_id", "assetId"),
                                    stringOf(data, "title"),
                                    stringOf(data, "artist"),
                                    stringOf(data, "cover_url", "coverUrl", "thumbnail_url", "thumbnailUrl"),
                                    doubleOf(data, "duration_sec", "durationSeconds"),
                                )
                            }
                            "text", "text-delta" -> FastMessagePart.Text(
                                partId,
                                stringOf(data, "text", "content", "markdown", "delta") ?: "",
                            )
                            "abort", "error" -> {
                                // When no message field is given, abort reads Aborted and error
                                // reads Agent error.
                                val code = stringOf(data, "code", "error_code", "errorCode")
                                val message = stringOf(data, "message", "reason", "error")
                                    ?: if (type == "abort") "Aborted" else "Agent error"
                                FastMessagePart.Error(partId, code, message)
                            }
                            "data-generation-model-selection" -> {
                                // Non-object options are skipped. An option missing an id gets
                                // option-<index>, its label falls back to that id, and enabled
                                // defaults to true. The selected id comes from data first, else
                                // from the first option flagged selected.
                                val optionObjects = (elementsOf(data, "options", "models") ?: emptyList())
                                    .mapNotNull { it as? JsonObject }
                                val options = optionObjects.mapIndexed { index, option ->
                                    val id = stringOf(option, "id", "model_id", "modelId", "name") ?: "option-$index"
                                    FastModelOption(
                                        id,
                                        stringOf(option, "label", "name", "title") ?: id,
                                        intOf(option, "credits", "credit_cost", "creditCost", "total_credits"),
                                        booleanOf(option, "enabled", "selectable") ?: true,
                                        doubleOf(option, "average_credits", "averageCredits"),
                                        booleanOf(option, "selected", "is_current", "isCurrent") == true,
                                    )
                                }
                                val selectedId = stringOf(data, "selected_id", "selectedId", "model_id", "modelId")
                                    ?: optionObjects
                                        .firstOrNull { booleanOf(it, "selected", "is_current", "isCurrent") == true }
                                        ?.let { stringOf(it, "id", "model_id", "modelId", "name") }
                                FastMessagePart.ModelSelection(
                                    partId,
                                    options,
                                    selectedId,
                                    booleanOf(data, "locked", "is_locked", "isLocked") ?: false,
                                    stringOf(data, "media_type", "mediaType"),
                                    stringOf(data, "stage"),
                                    intOf(data, "resource_count", "resourceCount") ?: 0,
                                )
                            }
                            else -> if (type.startsWith("tool-")) {
                                // Any tool-* type becomes an Activity whose fields are read from
                                // data first, then from its output object.
                                val output = objectOf(data, "output")
                                val error = stringOf(data, "error", "error_message", "errorMessage")
                                    ?: output?.let { stringOf(it, "error", "error_message", "errorMessage") }
                                val toolState = stringOf(data, "state", "status")
                                    ?: output?.let { stringOf(it, "state", "status") }
                                    ?: if (type == "tool-output-available") "complete" else "running"
                                val toolName = stringOf(data, "toolName", "tool_name", "name", "label")
                                    ?: output?.let { stringOf(it, "toolName", "tool_name", "name", "label") }
                                    ?: type
                                // A non-blank error, or a failure flag in data or output, forces
                                // FAILED. Otherwise the state decides, defaulting to complete for
                                // tool-output-available and running for every other tool type.
                                val activityStatus =
                                    if (error != null && !error.isBlank() || indicatesFailure(data) ||
                                        output != null && indicatesFailure(output)
                                    ) {
                                        FastActivityStatus.FAILED
                                    } else {
                                        activityStatusOf(toolState)
                                    }
                                val message = stringOf(data, "message", "description")
                                    ?: output?.let { stringOf(it, "message", "description", "reason", "error") }
                                val progress = progressOf(data) ?: output?.let { progressOf(it) }
                                val stage = stringOf(data, "stage") ?: output?.let { stringOf(it, "stage") }
                                val stageRunId = stringOf(data, "stageRunId", "stage_run_id")
                                    ?: output?.let { stringOf(it, "stageRunId", "stage_run_id") }
                                    ?: stringOf(root, "stageRunId", "stage_run_id")
                                FastMessagePart.Activity(
                                    partId, toolName, activityStatus, raw, message, progress,
                                    type, null, null, stage, stageRunId,
                                )
                            } else {
                                // Unrecognised types are kept as Unknown parts with their raw
                                // payload rather than dropped.
                                FastMessagePart.Unknown(partId, type, raw)
                            }
                        }
                        listOf(part)
                    }

                    // Every part from one chunk shares the chunk's message id, role, sequence,
                    // merge mode and terminal flag.
                    val normalized = parts.map { part ->
                        FastAgentMessagePatch(messageId, role, part, sequence, mergeMode, terminal)
                    }
                    // reasoning-end closes the reasoning part, so the next reasoning chunk without
                    // an id starts again at messageId:reasoning.
                    if (type == "reasoning-end") {
                        normalizer.reasoningPartId = null
                    }
                    // A terminal chunk clears all context and the stage counter, so the next
                    // message needs its own start or message id.
                    if (terminal) {
                        normalizer.messageId = null
                        normalizer.role = FastMessageRole.ASSISTANT
                        normalizer.textPartId = null
                        normalizer.reasoningPartId = null
                        normalizer.stageEventCounter = 0L
                    }
                    // Counted only for the diagnostic line below.
                    var textChars = 0
                    for (patch in normalized) {
                        val part = patch.part
                        textChars += when (part) {
                            is FastMessagePart.Text -> part.text.length
                            is FastMessagePart.Reasoning -> part.text.length
                            else -> 0
                        }
                    }
                    // unsupported_or_empty here means a parsed chunk produced no parts at all,
                    // which happens only when a stage list turns out empty.
                    val dropReason = if (normalized.isEmpty()) "unsupported_or_empty" else "none"
                    log("normalize type=$type resolvedMessageId=$messageId patchCount=${normalized.size} textChars=$textChars dropReason=$dropReason")
                    normalized
                }

                // Patches already covered by the resumed run's sequence are skipped.
                val accepted = patches.filter { patch ->
                    val seq = patch.sequence
                    // A patch without a sequence is always kept. After a resume at 12, a patch
                    // with sequence 12 is dropped and one with 13 is kept.
                    seq == null || seq > afterSequence
                }
                // When filtering leaves nothing, the chunk is only logged and never ends the run,
                // even if its patches were terminal.
                if (accepted.isEmpty()) {
                    diagnostics("store type=${chunk.type ?: "unknown"} patchCount=0 filteredBySequenceCount=${patches.size} streamStatus=${state.value.streamStatus}")
                    return false
                }
                // All patches are emitted before the diagnostics pass, so the text lengths logged
                // are the ones after the reducer ran.
                for (patch in accepted) {
                    emit(threadId, generation, StreamPatch(patch))
                }
                for (patch in accepted) {
                    val message = state.value.messages.firstOrNull { it.id == patch.messageId }
                    val parts = message?.parts ?: emptyList()
                    var textLength = 0
                    for (part in parts) {
                        textLength += when (part) {
                            is FastMessagePart.Text -> part.text.length
                            is FastMessagePart.Reasoning -> part.text.length
                            else -> 0
                        }
                    }
                    diagnostics(
                        "store type=${chunk.type ?: "unknown"} patchCount=${accepted.size} " +
                            "filteredBySequenceCount=${patches.size - accepted.size} messageId=${patch.messageId} " +
                            "textLengthAfterReducer=$textLength streamStatus=${state.value.streamStatus}",
                    )
                }
                val finished = accepted.any { it.terminal }
                if (finished) {
                    emit(threadId, generation, FinishedEvent)
                    logRunStatus(threadId, "completed", runDurationMs())
                }
                finished
            }
            // The stream ending, or having no stream to resume, finishes the run in the same way
            // as a terminal chunk and clears the normalizer's context.
            FastAgentStreamItem.Done, FastAgentStreamItem.NoActiveStream -> {
                val kind = if (item == FastAgentStreamItem.Done) "done" else "no_active_stream"
                diagnostics("store type=$kind patchCount=0 filteredBySequenceCount=0 streamStatus=${state.value.streamStatus}")
                normalizer.messageId = null
                normalizer.role = FastMessageRole.ASSISTANT
                normalizer.textPartId = null
                normalizer.reasoningPartId = null
                normalizer.stageEventCounter = 0L
                emit(threadId, generation, FinishedEvent)
                logRunStatus(threadId, "completed", runDurationMs())
                true
            }
        }
    }

    /**
     * The three loads run in parallel while the mutex is held, and each applies its own result
     * when it arrives. The loop repeats while a request came in during the pass and the token is
     * still current. Afterwards it resumes a stream only if the loaded state names an active run
     * and none is streaming.
     */
    internal suspend fun refreshThread(threadId: String, generation: Long) {
        // A refresh requested while one is running is coalesced into another pass.
        do {
            // Cleared before the pass, so any number of requests made during one pass trigger
            // exactly one more.
            refreshPending = false
            mutex.withLock {
                coroutineScope {
                    launch { applyMessages(threadId, generation, agentService.loadMessages(threadId)) }
                    launch { applyState(threadId, generation, workspaceService.loadState(threadId), true) }
                    launch { applyAssets(threadId, generation, workspaceService.loadAssets(threadId), true) }
                }
            }
        } while (refreshPending && isCurrent(threadId, generation))
        if (isCurrent(threadId, generation) && !state.value.isStreamActive && state.value.resolveActiveRunId != null) {
            startStream(threadId, generation)
        }
    }

    /**
     * Passes reportFailure false, so a failed background reload emits nothing and the assets
     * already shown stay.
     */
    private suspend fun refreshAssets(threadId: String, generation: Long) {
        mutex.withLock {
            if (!isCurrent(threadId, generation)) return@withLock
            val result = workspaceService.loadAssets(threadId)
            applyAssets(threadId, generation, result, false)
        }
    }

    /**
     * lastSyncMs is stamped only when the load ran for a current token, and it is stamped whether
     * the load succeeded or failed.
     */
    internal suspend fun syncMessages(threadId: String, generation: Long) {
        mutex.withLock {
            if (isCurrent(threadId, generation)) {
                coroutineScope {
                    applyMessages(threadId, generation, agentService.loadMessages(threadId))
                }
                lastSyncMs = nowMs()
            }
        }
    }

    /**
     * Like refreshAssets, a failure here is not reported and the previous state stays.
     */
    private suspend fun refreshState(threadId: String, generation: Long) {
        mutex.withLock {
            if (!isCurrent(threadId, generation)) return@withLock
            val result = workspaceService.loadState(threadId)
            applyState(threadId, generation, result, false)
        }
    }

    /**
     * Loads state and assets in parallel and, unlike refreshState and refreshAssets, reports their
     * failures.
     */
    private suspend fun reloadWorkspace(threadId: String, generation: Long) {
        mutex.withLock {
            if (isCurrent(threadId, generation)) {
                coroutineScope {
                    launch { applyState(threadId, generation, workspaceService.loadState(threadId), true) }
                    launch { applyAssets(threadId, generation, workspaceService.loadAssets(threadId), true) }
                }
            }
        }
    }

    /**
     * Replaces any running workspace refresh. State and then assets load one after the other, each
     * taking the mutex on its own.
     */
    internal fun launchWorkspaceRefresh(threadId: String, generation: Long) {
        if (!isCurrent(threadId, generation)) return
        workspaceJob?.cancel()
        workspaceJob = scope.launch {
            refreshState(threadId, generation)
            refreshAssets(threadId, generation)
        }
    }

    /**
     * Message failures are always reported, with a default text when the error is not a
     * FastAgentFailure.
     */
    internal fun applyMessages(threadId: String, generation: Long, result: Result<FastThreadMessages>) {
        val error = result.exceptionOrNull()
        if (error == null) {
            emit(threadId, generation, MessagesLoaded(result.getOrThrow()))
            return
        }
        val failure = error as? FastAgentFailure
        emit(
            threadId,
            generation,
            SourceFailed(FastAgentSection.MESSAGES, failure?.userMessage ?: "Messages unavailable", failure?.kind),
        )
    }

    /**
     * On failure with reportFailure false nothing is emitted, so the previous assets stay.
     */
    internal fun applyAssets(threadId: String, generation: Long, result: Result<FastWorkspaceAssets>, reportFailure: Boolean) {
        val error = result.exceptionOrNull()
        if (error == null) {
            emit(threadId, generation, AssetsLoaded(result.getOrThrow()))
            return
        }
        val failure = error as? FastAgentFailure
        if (reportFailure) {
            emit(
                threadId,
                generation,
                SourceFailed(FastAgentSection.ASSETS, failure?.userMessage ?: "Assets unavailable", failure?.kind),
            )
        }
    }

    /**
     * Same pattern as applyAssets: success is always emitted, and failure only when reportFailure
     * is set.
     */
    internal fun applyState(threadId: String, generation: Long, result: Result<FastWorkspaceState>, reportFailure: Boolean) {
        val error = result.exceptionOrNull()
        if (error == null) {
            emit(threadId, generation, StateLoaded(result.getOrThrow()))
            return
        }
        val failure = error as? FastAgentFailure
        if (reportFailure) {
            emit(
                threadId,
                generation,
                SourceFailed(FastAgentSection.STATE, failure?.userMessage ?: "State unavailable", failure?.kind),
            )
        }
    }

    /**
     * Deduplicates on thread hash and status across the whole repository. For example, completed
     * logged twice in a row for one thread sends one event, while started followed by completed
     * sends both. The duration may be null.
     */
    internal fun logRunStatus(threadId: String, status: String, durationMs: Long?) {
        val threadHash = FastAnalyticsIds.threadHash(threadId)
        val statusKey = "$threadHash:$status"
        if (lastStatusKey == statusKey) return
        lastStatusKey = statusKey
        analytics.log(
            FastAnalyticsEvent.RUN_STATUS_CHANGED,
            mapOf(
                FastAnalyticsParameter.THREAD_HASH to threadHash,
                FastAnalyticsParameter.STATUS to status,
                FastAnalyticsParameter.DURATION_MS to durationMs,
            ),
        )
    }

    /**
     * loadJob, stopJob and heartbeatJob are not touched here; resetSession and release cancel
     * them. The tracked set is copied and cleared under its monitor, and the copies are cancelled
     * after the monitor is released.
     */
    fun cancelJobs() {
        streamJob?.cancel()
        refreshJob?.cancel()
        threadJob?.cancel()
        workspaceJob?.cancel()
        retryJob?.cancel()
        streamJob = null; refreshJob = null; threadJob = null; workspaceJob = null; retryJob = null
        refreshPending = false
        val toCancel = synchronized(activeJobs) { activeJobs.toList().also { activeJobs.clear() } }
        toCancel.forEach { it.cancel() }
    }

    /**
     * Registers the job so that cancelJobs can cancel it; completion removes it again.
     */
    fun launchTracked(block: suspend CoroutineScope.() -> Unit) {
        val job = scope.launch(block = block)
        synchronized(activeJobs) { activeJobs.add(job) }
        job.invokeOnCompletion { synchronized(activeJobs) { activeJobs.remove(job) } }
    }

    /**
     * Permanent: stateActive goes false, so every later emit is dropped and the state returns to
     * its defaults. resetSession is the variant that leaves the repository usable.
     */
    fun reset() {
        cancelJobs()
        synchronized(stateLock) { stateActive = false; generation += 1L }
        attachmentUploads.close()
        state.value = FastAgentChatState()
    }

    /**
     * Coalesces calls. While a refresh job is active, a call only marks one more pass; otherwise
     * it launches refreshThread.
     */
    fun requestRefresh(threadId: String, generation: Long) {
        if (!isCurrent(threadId, generation)) return
        val running = refreshJob
        if (running != null && running.isActive) {
            refreshPending = true
            return
        }
        refreshJob = scope.launch { refreshThread(threadId, generation) }
    }

    /**
     * A negative duration, seen when the clock moves backwards, is reported as 0.
     */
    internal fun runDurationMs(): Long? {
        val started = runStartMs ?: return null
        val duration = System.currentTimeMillis() - started
        return if (duration < 0L) 0L else duration
    }

    /**
     * Starts only if the state names an active run and no stream is active. The resume sequence is
     * read now, so the reconnect asks only for later items. Cancellation is rethrown so the
     * coroutine ends as cancelled, and every other error goes to onStreamError.
     */
    internal fun startStream(threadId: String, generation: Long) {
        if (!isCurrent(threadId, generation)) return
        if (!state.value.isStreamActive && state.value.resolveActiveRunId != null) {
            streamJob?.cancel()
            val afterSequence = state.value.activeRunAfterSequence
            streamJob = scope.launch {
                val normalizer = FastStreamChunkNormalizer(diagnostics)
                try {
                    agentService.reconnect(threadId, afterSequence)
                        .collect(StreamItemCollector(kotlin.jvm.internal.Ref.BooleanRef(), this@AgentRepository, threadId, generation, normalizer, 1))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    onStreamError(threadId, generation, e)
                }
            }
        }
    }

    // The session view model and the helper files reach the same state and work under these names.
    internal val mutableState get() = state
    internal val mutableUiState get() = state
    internal val sessionState get() = state
    internal val chatState get() = state
    internal val uploads get() = attachmentUploads
    internal val lock get() = stateLock
    /**
     * Reads and writes generation directly, without taking stateLock.
     */
    internal var sequence: Long
        get() = generation
        set(value) { generation = value }

    /** Whether the chat is on screen; heartbeats refresh only while it is. */
    @Volatile
    internal var foreground = false
    /**
     * Mirrors foreground.
     */
    internal val autoUpdating get() = foreground
    private val sequenceCounter = AtomicLong()
    /**
     * Counter kept apart from generation: each call atomically returns the next number, starting
     * at 1.
     */
    internal val sequenceSupplier: () -> Long = { sequenceCounter.incrementAndGet() }
    internal var threadSequence = 0L
    internal var runSequence = 0L
    internal var loadJob: Job? = null
    internal var stopJob: Job? = null
    internal var heartbeatJob: Job? = null
    /**
     * submitCommand sets firstResponseAt on the first item it receives while the field is null.
     */
    internal var submittedAt: Long? = null
    internal var firstResponseAt: Long? = null
    // The cancel loop waits these as milliseconds (0, 120, 300, 600): Stop sends its cancel within a second.
    internal val retryDelays get() = RETRY_DELAYS_SEC.asList()
    /**
     * The same wall-clock function as nowMs.
     */
    internal val clock get() = nowMs
    /** Last stream item and last sync, the activity and refresh times the heartbeat policy weighs. */
    internal val lastSuccessAt get() = lastStreamItemMs
    /**
     * This is lastSyncMs, the time of the last message sync or heartbeat refresh.
     */
    internal val lastFailureAt get() = lastSyncMs

    /**
     * Another name for refreshPending.
     */
    internal var retryPending: Boolean
        get() = refreshPending
        set(value) { refreshPending = value }

    /**
     * Same check as isCurrent.
     */
    internal fun isRetryPending(threadId: String, generation: Long) = isCurrent(threadId, generation)

    /**
     * Plain loads with no mutex and no state update; the caller applies the result.
     */
    internal suspend fun loadState(threadId: String) = workspaceService.loadState(threadId)
    internal suspend fun loadStateLambda(threadId: String) = workspaceService.loadState(threadId)
    internal suspend fun loadAssetsLambda(threadId: String) = workspaceService.loadAssets(threadId)

    internal fun applyStateResult(threadId: String, generation: Long, result: Result<FastWorkspaceState>, reportFailure: Boolean) =
        applyState(threadId, generation, result, reportFailure)

    internal fun applyAssetsResult(threadId: String, generation: Long, result: Result<FastWorkspaceAssets>, reportFailure: Boolean) =
        applyAssets(threadId, generation, result, reportFailure)

    /**
     * liveSync reloads workspace state and assets, and both history names reload messages under
     * the mutex.
     */
    internal fun liveSync(threadId: String, generation: Long) = launchWorkspaceRefresh(threadId, generation)
    internal suspend fun historySync(threadId: String, generation: Long) = syncMessages(threadId, generation)
    internal suspend fun syncHistory(threadId: String, generation: Long) = syncMessages(threadId, generation)

    /** Takes a new token; work tagged with an older one is no longer current. */
    internal fun nextSequence(): Long = synchronized(stateLock) { ++generation }

    internal fun isCurrentGeneration(threadId: String, generation: Long) = isCurrent(threadId, generation)

    /**
     * The run id the current state resolves, or null when no run is active.
     */
    internal fun currentRunId(): String? = state.value.resolveActiveRunId

    internal fun enqueue(block: suspend CoroutineScope.() -> Unit) = launchTracked(block)

    internal fun refresh(threadId: String, generation: Long) = requestRefresh(threadId, generation)

    internal fun handleStreamEvent(threadId: String, generation: Long, event: FastAgentListener) = emit(threadId, generation, event)

    internal fun resumeStream(threadId: String, generation: Long) = startStream(threadId, generation)

    internal fun resumeActiveRun(threadId: String, generation: Long) = startStream(threadId, generation)

    internal fun applyLoadedMessages(threadId: String, generation: Long, result: Result<FastThreadMessages>) =
        applyMessages(threadId, generation, result)

    internal fun applyAutoChanged(threadId: String, generation: Long, event: AutoChanged) = emit(threadId, generation, event)

    internal fun reloadSession(threadId: String, generation: Long) = requestRefresh(threadId, generation)

    internal suspend fun runAgent(threadId: String, generation: Long) = refreshThread(threadId, generation)

    internal suspend fun startRun(threadId: String, generation: Long) = refreshThread(threadId, generation)

    internal suspend fun loadThread(threadId: String, generation: Long) = refreshThread(threadId, generation)

    /**
     * Delegates the reconnect check to ReconnectCheckAction, which gets this repository.
     */
    internal suspend fun loadAfterReconnect(threadId: String, generation: Long) =
        ReconnectCheckAction(this, threadId, generation).run()

    internal suspend fun stopCurrentRun(threadId: String, generation: Long) = cancelRunCoroutine(threadId, generation)

    internal suspend fun runHeartbeats(threadId: String, generation: Long) = runHeartbeatLoop(threadId, generation)

    /** A heartbeat refresh counts as a sync for the next heartbeat. */
    internal fun refreshStatus(threadId: String, generation: Long) {
        lastSyncMs = nowMs()
        requestRefresh(threadId, generation)
    }

    /** Loads messages, state and assets once, without resuming a stream. */
    internal suspend fun refreshThreadSnapshot(threadId: String, generation: Long) {
        // Unlike refreshThread, it does not check the token first, does not loop on pending
        // requests and never starts a stream; emit still drops stale results.
        mutex.withLock {
            coroutineScope {
                launch { applyMessages(threadId, generation, agentService.loadMessages(threadId)) }
                launch { applyState(threadId, generation, workspaceService.loadState(threadId), true) }
                launch { applyAssets(threadId, generation, workspaceService.loadAssets(threadId), true) }
            }
        }
    }

    /** Reloads messages and state; the run id they name goes to [onResolvedRunId]. */
    internal suspend fun refreshThreadState(
        threadId: String,
        onResolvedRunId: (String?) -> Unit,
        generation: Long,
    ): Result<FastWorkspaceState> {
        // The run id is read after the snapshot is applied. The returned state comes from a second
        // load, not from the one just applied.
        refreshThreadSnapshot(threadId, generation)
        onResolvedRunId(currentRunId())
        return workspaceService.loadState(threadId)
    }

    /** A command that ended leaves no command in flight. */
    internal fun releaseCommand(threadId: String, generation: Long) {
        // Clears commandInFlight only for the current thread and token.
        if (!isCurrent(threadId, generation)) return
        state.update { current -> if (isCurrent(threadId, generation)) current.copy(commandInFlight = false) else current }
    }

    /** Logs the run's end and, while current, reloads the workspace it changed. */
    internal fun finishRun(threadId: String, status: String = "completed", generation: Long) {
        // The run status is logged whatever the token, while launchWorkspaceRefresh checks the
        // token itself.
        logRunStatus(threadId, status, runDurationMs())
        launchWorkspaceRefresh(threadId, generation)
    }

    /** Logs a run status change; a run that starts restarts the duration clock. */
    internal fun record(threadId: String, status: String, runId: String?) {
        // Only started restarts the clock; any other status measures from the last start.
        if (status == "started") runStartMs = nowMs()
        diagnostics("run status=$status runId=${runId ?: "none"}")
        logRunStatus(threadId, status, runDurationMs())
    }

    /** Streams a submitted command's reply into the state. */
    internal suspend fun submitCommand(command: FastChatCommand, generation: Long) {
        // Each send gets its own normalizer, so message context from earlier replies never carries
        // over. handleStreamItem's finished result is ignored, and collection runs until the send
        // flow ends.
        val threadId = command.threadId
        val normalizer = FastStreamChunkNormalizer(diagnostics)
        try {
            agentService.send(command).collect { item ->
                if (firstResponseAt == null) firstResponseAt = nowMs()
                handleStreamItem(item, threadId, generation, normalizer)
            }
            // As sendCommand does: the ended run reloads the workspace it changed (new shots in the open storyboard).
            if (isCurrent(threadId, generation)) finishRun(threadId, generation = generation)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller is not reported as a stream error.
            throw e
        } catch (e: Throwable) {
            onStreamError(threadId, generation, e)
        }
    }

    /** Ends this thread's work and state; the repository stays open for the next thread. */
    internal fun resetSession() {
        // Unlike reset, it leaves stateActive true and the upload manager open, and rebuilds the
        // state with the preset agent kind. Raising generation makes all work already in flight
        // stale.
        loadJob?.cancel()
        stopJob?.cancel()
        heartbeatJob?.cancel()
        cancelJobs()
        synchronized(stateLock) { generation += 1L }
        state.value = FastAgentChatState(agentKind = agentKind)
    }

    /** Closes the repository for good. */
    internal fun release() {
        // Cancels the session jobs that cancelJobs skips, then reset closes uploads and
        // deactivates the repository.
        loadJob?.cancel()
        stopJob?.cancel()
        heartbeatJob?.cancel()
        reset()
    }
}

/** The repository under the names its older callers use. */
typealias FastAgentViewModel = AgentRepository
/**
 * Both names refer to the same class, so code using either one shares the same members.
 */
typealias FastAgentRepository = AgentRepository
