/*
 * Turns a list of UI messages into RecyclerView rows and submits them to an AgentChatAdapter
 * through DiffUtil. A caller stores the next messages, and optionally a scroll callback, in
 * fields. renderMessages consumes both, filters or rewrites each part with filterPart, and batches
 * user images and activities into combined rows. While the stream is ACTIVE or STOPPING, it marks
 * the last assistant text row as the streaming row. When the rows or the selection change, it
 * rebuilds a per-stage status map for the adapter before dispatching the diff, and it posts the
 * scroll callback at the end.
 */
package com.jalderel.ai.feature.create.fast.agent

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.spec.fast.agent.FastActivityStatus
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole
import com.jalderel.ai.spec.fast.agent.FastUiMessage
import kotlinx.serialization.json.Json

/**
 * Binds the fast-agent conversation RecyclerView and renders messages into it: message-to-item
 * mapping, activity grouping by runId, and streaming-text tracking.
 */
class FastConversationController(
    val recyclerView: RecyclerView,
    actions: FastAgentActions,
    canInteract: (String, FastMessagePart) -> Boolean,
    selectedModelId: (String, String) -> String?,
    onItemSizeChanged: Runnable,
) {
    /**
     * The chat view's form: parts are actionable as [canRetryPart] says, the chosen models come
     * from the chat view's stored choices, and a row that changes size keeps a list that sits at
     * the bottom scrolled to the latest message. Retry and storyboard taps reach the chat view
     * through [actions].
     */
    constructor(
        recyclerView: RecyclerView,
        actions: FastAgentActions,
        canRetryPart: (String, String) -> Boolean,
        onRetryPart: (String, String) -> Unit,
        onOpenStoryboard: () -> Unit,
    ) : this(
        recyclerView,
        actions,
        { messageId: String, part: FastMessagePart -> canRetryPart(messageId, part.id) },
        { messageId: String, partId: String -> actions.chatView.resourceMap[FastAgentChatView.resourceKey(messageId, partId)] },
        Runnable { if (actions.chatView.isAtBottom()) recyclerView.post { actions.chatView.scrollToLatest() } },
    )

    /**
     * Holds the rows, the selected streaming row and the text-tracking state that renderMessages
     * reads and writes on every pass.
     */
    private val adapter = AgentChatAdapter(actions, canInteract, selectedModelId, onItemSizeChanged::run)

    // Pending update, consumed by renderMessages().
    var messages: List<FastUiMessage>? = null
    /**
     * Consumed together with messages. A render that finds no pending messages leaves it in place
     * for the next one, and a render that does clears it before building rows, so a stored
     * callback runs at most once.
     */
    var scrollCallback: (() -> Unit)? = null
    /**
     * Cleared at the start of every renderMessages call, including calls that find no pending
     * messages and return early.
     */
    var updatePending = false

    /** Runs after the next render's updates, in the chat view's name. */
    var onBottomReached: (() -> Unit)?
        get() = scrollCallback
        set(value) {
            scrollCallback = value
        }

    /** The list is mid-layout or animating, so an update now would be dropped or jump. */
    val isBusy: Boolean
        get() = recyclerView.isComputingLayout || recyclerView.isAnimating

    fun applyUpdate() = renderMessages()
    /**
     * Copied once at the start of each render. ACTIVE or STOPPING keeps the last assistant text
     * row selected as the streaming row, and any other value clears the selection.
     */
    var streamStatus: StreamStatus = StreamStatus.IDLE

    /**
     * Becomes true only after a render that had pending messages, because calls with messages null
     * return before reaching it.
     */
    var hasRendered = false
        private set

    init {
        recyclerView.adapter = adapter
        // With no item animator, changed rows are redrawn in place without change or move
        // animations.
        recyclerView.itemAnimator = null
    }

    fun renderMessages() {
        updatePending = false
        // Reading the field and then nulling it makes each stored list render once; a second call
        // with nothing new stored returns here.
        val messages = messages ?: return
        this.messages = null
        val scrollCallback = scrollCallback
        this.scrollCallback = null
        val streamStatus = streamStatus
        val rows = mutableListOf<FastAgentItem>()
        messages.forEach { message ->
            val visibleParts = message.parts.mapNotNull { part -> filterPart(part, message.role) }
            // An assistant message with visible parts starts with one identity row.
            if (message.role == FastMessageRole.ASSISTANT && visibleParts.isNotEmpty()) {
                // The id comes only from the message id, for example m1:assistant, so it is the
                // same on every render.
                val identityId = message.id + ":assistant"
                rows += AssistantIdentity(identityId)
            }
            // Both batches are created fresh for each message, so batched images or activities
            // never merge across messages. Each batch is flushed as one row when a part of another
            // kind arrives or the message ends.
            val pendingImageFiles = mutableListOf<FastMessagePart.File>()
            val pendingActivityParts = mutableListOf<FastMessagePart>()
            visibleParts.forEach { part ->
                val partId = message.id + ":" + part.id
                when {
                    // This is checked before the general Activity branch, so a finished storyboard
                    // activity gets its own part row instead of joining a group.
                    part is FastMessagePart.Activity &&
                        FastStoryboardStatus.isStoryboardDone(part) -> {
                        flushImageMessages(pendingImageFiles, rows, message)
                        flushActivityMessages(pendingActivityParts, rows, message)
                        rows += FastMessagePartItem(partId, message.id, message.role, part)
                    }
                    part is FastMessagePart.Reasoning ||
                        part is FastMessagePart.Activity ||
                        part is FastMessagePart.Review ||
                        part is FastMessagePart.Warning ||
                        part is FastMessagePart.Finish ||
                        part is FastMessagePart.Error ||
                        part is FastMessagePart.Unknown -> {
                        flushImageMessages(pendingImageFiles, rows, message)
                        // Only an Activity with a non-blank runId is grouped by run. Other parts
                        // of these kinds, and activities with a null or blank runId, go to the
                        // pending batch.
                        val runId = (part as? FastMessagePart.Activity)?.runId?.takeIf { it.isNotBlank() }
                        if (runId != null) {
                            flushImageMessages(pendingImageFiles, rows, message)
                            flushActivityMessages(pendingActivityParts, rows, message)
                            // A later activity with the same runId joins the earlier group even
                            // past other rows. For example, parts a1(run r), text t1, a2(run r)
                            // give identity, group m1:activity:r with a1 and a2, then the t1 row.
                            val existingIdx = rows.indexOfFirst {
                                it is FastActivityGroup && it.messageId == message.id && it.runId == runId
                            }
                            if (existingIdx >= 0) {
                                val existing = rows[existingIdx] as FastActivityGroup
                                rows[existingIdx] = existing.copy(parts = existing.parts + part)
                            } else {
                                rows += FastActivityGroup("${message.id}:activity:$runId", message.id, message.role, listOf(part), runId)
                            }
                        } else {
                            pendingActivityParts += part
                        }
                    }
                    // Only user files with an image/ media type are batched. An assistant image,
                    // or a file whose mediaType is null, falls to the else branch and gets its own
                    // row.
                    message.role == FastMessageRole.USER &&
                        part is FastMessagePart.File &&
                        part.mediaType?.startsWith("image/") == true -> {
                        flushActivityMessages(pendingActivityParts, rows, message)
                        pendingImageFiles += part
                    }
                    else -> {
                        flushImageMessages(pendingImageFiles, rows, message)
                        flushActivityMessages(pendingActivityParts, rows, message)
                        rows += FastMessagePartItem(partId, message.id, message.role, part)
                    }
                }
            }
            // At most one batch is non-empty here, since adding to either batch first flushes the
            // other.
            flushImageMessages(pendingImageFiles, rows, message)
            flushActivityMessages(pendingActivityParts, rows, message)
        }
        val finalRows = rows.toList()
        // When the newest message is not the assistant's, lastAssistantId is null and no earlier
        // assistant text is treated as streaming.
        val lastAssistantId = messages.lastOrNull()?.takeIf { it.role == FastMessageRole.ASSISTANT }?.id
        // lastOrNull picks the final text row of that message, so for parts text, activity, text
        // the second text row is the streaming one.
        val streamingRow = finalRows.lastOrNull {
            it is FastMessagePartItem &&
                it.messageId == lastAssistantId &&
                it.part is FastMessagePart.Text
        } as? FastMessagePartItem
        val conversationActive = streamStatus == StreamStatus.ACTIVE || streamStatus == StreamStatus.STOPPING

        val previousSelectedId = adapter.selectedId
        adapter.selectedId = if (streamingRow != null && conversationActive) streamingRow.partId else null
        // Records whether the adapter had items submitted before this render; it is read here
        // before hasSubmittedItems is set to true below.
        adapter.hadSubmittedItems = adapter.hasSubmittedItems

        // With nothing streaming and the stream neither ACTIVE nor STOPPING, the tracked part id,
        // last text and rendered length are reset, so the next streamed text starts from zero.
        if (adapter.selectedId == null && !conversationActive) {
            val textState = adapter.textState
            textState.partId = null
            textState.lastText = ""
            textState.renderedLength = 0
        }
        // A render with the same rows and the same selected row skips the stage map and the diff
        // entirely.
        if (adapter.items != finalRows || adapter.selectedId != previousSelectedId) {
            val previousItems = adapter.items
            adapter.items = finalRows
            adapter.hasSubmittedItems = true

            // Latest status per stage key across all activity parts.
            val stageMap = LinkedHashMap<String, FastActivityStatus>()
            // This walks the raw message parts, not the filtered rows, so activities hidden by
            // filterPart still update stage status. A later activity with the same stage key
            // overwrites an earlier one.
            messages.forEach { message ->
                message.parts.filterIsInstance<FastMessagePart.Activity>().forEach { activity ->
                    FastAgentStageRegistry.resolveStageKey(activity.stage, activity.name)?.let { key ->
                        stageMap[key] = activity.status
                    }
                }
            }
            // Stages whose latest status is idle are dropped before taking the highest order
            // index, and keys without an order index are skipped. For example, a non-idle key at
            // order 0 and an idle key at order 2 give maxPresentIdx 0; no non-idle stage gives
            // null.
            val allPresentStageIndices = stageMap.filterNot {
                it.value in FastAgentStageRegistry.IDLE_STATUSES
            }.mapNotNull { FastAgentStageRegistry.stageOrderIndex(it.key) }
            val maxPresentIdx = allPresentStageIndices.maxOrNull()
            adapter.listState = FastAgentPresentationContext(maxPresentIdx, stageMap)

            // previousItems was captured before adapter.items was replaced, so the callback
            // compares the old rows with the new ones, and dispatchUpdatesTo sends the resulting
            // changes to the adapter.
            val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(
                FastAgentDiffCallback(previousItems, finalRows),
            )
            diffResult.dispatchUpdatesTo(adapter)
        }
        hasRendered = true
        // Posted rather than called, so the callback runs after renderMessages returns instead of
        // during the dispatch.
        if (scrollCallback != null) {
            recyclerView.post { scrollCallback() }
        }
    }

    /** Adds the batched user images of [message] as one grid row, then empties the batch. */
    private fun flushImageMessages(pending: MutableList<FastMessagePart.File>, rows: MutableList<FastAgentItem>, message: FastUiMessage) {
        if (pending.isEmpty()) return
        // The row id uses the first batched image, for example m1:images:img1 for images img1 and
        // img2.
        rows += FastMessageImagesItem(message.id + ":images:" + pending.first().id, message.id, pending.toList())
        pending.clear()
    }

    /** Adds the batched activities of [message] as one group without a runId, then empties the batch. */
    private fun flushActivityMessages(pending: MutableList<FastMessagePart>, rows: MutableList<FastAgentItem>, message: FastUiMessage) {
        if (pending.isEmpty()) return
        // The group id uses the first batched part, for example m1:activity:p1, and its runId is
        // null.
        rows += FastActivityGroup(message.id + ":activity:" + pending.first().id, message.id, message.role, pending.toList(), null)
        pending.clear()
    }

    private companion object {

        /**
         * Returns null to hide a part, the same part to show it, or a rewritten copy.
         */
        fun filterPart(part: FastMessagePart, role: FastMessageRole): FastMessagePart? {
            return when (part) {
                is FastMessagePart.Text -> {
                    if (part.text.isBlank()) return null
                    // Non-assistant text passes through untouched once it is not blank.
                    if (role != FastMessageRole.ASSISTANT) return part
                    val text = part.text.trim()
                    // Assistant text that starts like JSON is a leaked structured payload, not prose.
                    if (text.isEmpty() || text.startsWith('{')) return null
                    // Text starting with '[' is hidden if jsonKeyPattern matches or it parses as
                    // JSON. For example, "[1, 2]" parses and is hidden, while "[Note] hello" fails
                    // to parse and is kept unless the key pattern matches.
                    if (text.startsWith('[')) {
                        val hasJsonKeyPattern = AgentTextPatterns.jsonKeyPattern.containsMatchIn(text)
                        val parsedValid = runCatching { Json.parseToJsonElement(text) }.isSuccess
                        if (hasJsonKeyPattern || parsedValid) return null
                    }
                    val t = text
                    // ── Housekeeping messages are hidden ──────────────────────────
                    if (t.startsWith("Updated todo list to ", ignoreCase = true)) return null
                    // A sessionIntentHeader match alone hides the text, while the artifacts header
                    // hides it only together with a nextStepsHeader match.
                    if (AgentTextPatterns.sessionIntentHeader.containsMatchIn(t) ||
                        (AgentTextPatterns.artifactsHeader.containsMatchIn(t) &&
                            AgentTextPatterns.nextStepsHeader.containsMatchIn(t))) return null
                    // ── Regex replacements to tidy up leaked prose ────────────────
                    val stripped = when {
                        // The fallback sentence replaces the whole text when either reasoning
                        // prefix matches the trimmed original and thinkCloseTag does not.
                        part.text.trim().let {
                            (AgentTextPatterns.reasoningPrefix.containsMatchIn(it) && !AgentTextPatterns.thinkCloseTag.containsMatchIn(it)) ||
                            (AgentTextPatterns.compactedReasoningPrefix.containsMatchIn(it) && !AgentTextPatterns.thinkCloseTag.containsMatchIn(it))
                        } -> "I couldn't finish that response. Please ask me to try again."
                        else -> {
                            // The cleanup chain starts from the untrimmed part.text, and trimming
                            // happens only after the bracketed-note and tool-name-correction
                            // removals.
                            var s = AgentTextPatterns.reasoningBlock.replace(part.text, "")
                            s = AgentTextPatterns.bracketedNoteLine.replace(s, "").trim()
                            s = AgentTextPatterns.contractNoteParagraph.replace(s, "")
                            s = AgentTextPatterns.toolNameCorrectionLine.replace(s, "").trim()
                            s = AgentTextPatterns.compactedTextNotice.replace(s, "")
                            // Truncation marker → ellipsis suffix
                            if (s.endsWith("\n\n... [truncated for context budget]")) {
                                s = s.removeSuffix("\n\n... [truncated for context budget]")
                                    .trimEnd() + "…"
                            }
                            // Known acknowledgements are replaced with user-facing summaries
                            if (AgentTextPatterns.choreographyPlanMention.containsMatchIn(s) &&
                                AgentTextPatterns.storyboardMention.containsMatchIn(s)) {
                                s = "The choreography direction is ready for your review. Explore each section in the Storyboard, then approve it or tell me what you want to change."
                            } else if (AgentTextPatterns.cameraPromptMention.containsMatchIn(s) &&
                                       AgentTextPatterns.approvedGridMention.containsMatchIn(s)) {
                                s = "The camera and performance direction is ready for your review. Check how each section is framed, then approve it or tell me what you want to change."
                            } else if (AgentTextPatterns.referenceImagesReady.containsMatchIn(s) &&
                                       AgentTextPatterns.anchorMention.containsMatchIn(s)) {
                                s = "Your visual world is ready for review. The performer, styling, locations, and signature props are all in place."
                            } else if (AgentTextPatterns.cameraDirectionReady.containsMatchIn(s) &&
                                       AgentTextPatterns.sixteenBeatsMention.containsMatchIn(s)) {
                                s = "The camera and performance direction is ready for your review. Check how each section is framed, then approve it or tell me what you want to change."
                            } else {
                                for ((old, new) in AgentTextPatterns.textReplacements) {
                                    s = s.replace(old, new)
                                }
                            }
                            s
                        }
                    }
                    // Text left blank by the cleanup is hidden; otherwise the copy differs only in
                    // its text.
                    if (stripped.isBlank()) null else part.copy(text = stripped)
                }
                is FastMessagePart.Reasoning -> {
                    if (part.text.isBlank()) null else part
                }
                is FastMessagePart.Activity -> {
                    // Tool input / tool output events are hidden; other activities are shown.
                    if (part.sourceType == "tool-input-available" ||
                        part.sourceType == "tool-output-available"
                    ) null
                    else part
                }
                // ── Finish parts are hidden ─────────────────────────────────────────────────
                is FastMessagePart.Finish -> null
                // ── Unknown `tool-` parts are shown as activities; other unknown parts are hidden.
                is FastMessagePart.Unknown ->
                    if (part.type.startsWith("tool-")) {
                        // For example, an unknown part of type tool-search becomes an Activity
                        // named tool-search with that sourceType, status UNKNOWN and raw.value as
                        // its message.
                        FastMessagePart.Activity(
                            id = part.id,
                            sourceType = part.type,
                            status = FastActivityStatus.UNKNOWN,
                            message = part.raw.value,
                            name = part.type,
                            raw = part.raw,
                        )
                    } else {
                        null
                    }
                else -> part
            }
        }
    }
}

/** The chat list's controller under the name the chat view uses. */
typealias FastAgentMessageAdapter = FastConversationController
