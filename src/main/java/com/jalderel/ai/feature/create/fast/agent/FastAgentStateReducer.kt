/*
 * Folds agent session events into a new immutable session state. reduce picks a branch per event
 * type and returns a copied state; event types it does not handle return the state unchanged.
 * Loaded snapshots and live stream patches both merge into the same message list, so the merge
 * helpers keep already streamed text from being replaced by a shorter, older copy. upsertBy is the
 * shared list primitive, replacing by key in place or appending, and resolveStatus marks only the
 * failing section as errored.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastAgentFailureKind
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastUiMessage
import com.jalderel.ai.spec.fast.common.FastRawJson

object FastAgentStateReducer {
    fun reduce(
        state: FastAgentSessionState,
        event: FastAgentListener,
    ): FastAgentSessionState {
        // Opening a thread discards all earlier session state and starts with messages, state and
        // assets all loading. StateLoaded keeps the previous autoMode when the loaded value is
        // null.
        return when (event) {
            is OpenedAgentThread ->
                FastAgentSessionState(
                    threadId = event.threadId,
                    agentKind = event.agentKind,
                ).copy(
                    messagesStatus = FastAgentStatus.LOADING,
                    stateStatus = FastAgentStatus.LOADING,
                    assetsStatus = FastAgentStatus.LOADING,
                )
            is MessagesLoaded -> {
                val incoming = event.value
                // Incoming messages are folded into the current list one by one, so messages
                // absent from the snapshot are kept.
                val merged = incoming.messages.fold(state.messages) { acc, message ->
                    val existing = acc.firstOrNull { it.id == message.id }
                    // A snapshot message with fewer parts than the local copy is treated as stale.
                    // For example, if the local copy has 3 parts and the reload has 2, the local
                    // copy stays unchanged.
                    val next = if (existing == null) {
                        message
                    } else if (message.parts.size < existing.parts.size) {
                        existing
                    } else {
                        // Parts are paired by position, not by id; extra incoming parts have no
                        // previous part and are taken as they are.
                        message.copy(
                            parts = message.parts.mapIndexed { index, part ->
                                mergeStreamedPart(
                                    previous = existing.parts.getOrNull(index),
                                    incoming = part,
                                )
                            },
                        )
                    }
                    // Replacing by id keeps the message at its old position; new ids go to the
                    // end.
                    upsertBy(acc, next) { item -> item.id }
                }
                // The sequence only moves forward: a state of 12 and a reload reporting 5 keep 12.
                state.copy(
                    messages = merged,
                    messagesStatus = FastAgentStatus.READY,
                    messagesActiveRunId = incoming.activeRunId,
                    activeRunAfterSequence = maxOf(
                        state.activeRunAfterSequence,
                        incoming.activeRunAfterSequence,
                    ),
                    errorMessage = null,
                )
            }
            is StateLoaded -> state.copy(
                workspaceState = event.value,
                stateStatus = FastAgentStatus.READY,
                stateActiveRunId = event.value.activeRunId,
                autoMode = event.value.autoMode ?: state.autoMode,
                errorMessage = null,
            )
            is AssetsLoaded -> {
                // Assets are matched by assetMergeKey and final versions by assetId; entries
                // missing from the event stay in the lists.
                val mergedAssets = event.value.assets.fold(state.assets) { acc, item ->
                    upsertBy(acc, item) { it.assetMergeKey() }
                }
                state.copy(
                    assets = mergedAssets,
                    finalVersions = event.value.finalVersions.fold(state.finalVersions) { acc, item ->
                        upsertBy(acc, item) { it.assetId }
                    },
                    assetsStatus = FastAgentStatus.READY,
                    errorMessage = null,
                )
            }
            is SourceFailed -> {
                val source = event.source
                // Each section is checked against the failing source, so only that section can
                // turn to ERROR. Connection status drops to ERROR only when a connection failure
                // hits during reconnecting.
                state.copy(
                    messagesStatus = resolveStatus(
                        state = state,
                        section = FastAgentSection.MESSAGES,
                        source = source,
                    ),
                    stateStatus = resolveStatus(
                        state = state,
                        section = FastAgentSection.STATE,
                        source = source,
                    ),
                    assetsStatus = resolveStatus(
                        state = state,
                        section = FastAgentSection.ASSETS,
                        source = source,
                    ),
                    connectionStatus = if (
                        state.connectionStatus == ConnectionState.RECONNECTING &&
                        event.failureKind == FastAgentFailureKind.CONNECTION
                    ) {
                        ConnectionState.ERROR
                    } else {
                        state.connectionStatus
                    },
                    errorMessage = event.message,
                )
            }
            is StreamPatch -> {
                val patch = event.patch
                val existingMessage = state.messages.firstOrNull { it.id == patch.messageId }
                // A patch for an unknown message creates it with just the patched part, null
                // optional fields and an empty JSON object as raw data.
                val nextMessage = if (existingMessage == null) {
                    FastUiMessage(
                        patch.messageId,
                        patch.role,
                        listOf(patch.part),
                        null,
                        null,
                        FastRawJson("{}"),
                    )
                } else {
                    val parts = existingMessage.parts
                    // Parts are matched by id here; index is -1 for a new part, so existingPart is
                    // null and the incoming part is merged against nothing.
                    val index = parts.indexOfFirst { it.id == patch.part.id }
                    val existingPart = parts.getOrNull(index)
                    val mergedPart = mergePatchPart(existingPart, patch.part, patch.mergeMode)
                    val nextParts = if (index < 0) {
                        parts + mergedPart
                    } else {
                        parts.toMutableList().also { it[index] = mergedPart }
                    }
                    existingMessage.copy(parts = nextParts)
                }
                // Any patch marks the run active and connected and clears commandInFlight. A null
                // sequence counts as 0, so it never lowers the stored value.
                state.copy(
                    messages = upsertBy(state.messages, nextMessage) { it.id },
                    streamStatus = FastAgentRunStatus.ACTIVE,
                    connectionStatus = ConnectionState.CONNECTED,
                    activeRunAfterSequence = maxOf(
                        state.activeRunAfterSequence,
                        patch.sequence ?: 0L,
                    ),
                    commandInFlight = false,
                )
            }
            is StreamStatusChanged -> state.copy(streamStatus = event.status)
            // Submitting starts a new run: run ids are cleared and the sequence is reset to 0, so
            // the next run's patches count from scratch.
            SubmittedEvent -> state.copy(
                streamStatus = FastAgentRunStatus.SUBMITTED,
                connectionStatus = ConnectionState.CONNECTED,
                streamFinished = false,
                messagesActiveRunId = null,
                stateActiveRunId = null,
                activeRunAfterSequence = 0L,
                commandInFlight = true,
                errorMessage = null,
            )
            // Finishing clears the run ids and the in-flight flag but leaves
            // activeRunAfterSequence as it was.
            FinishedEvent -> state.copy(
                streamStatus = FastAgentRunStatus.FINISHED,
                connectionStatus = ConnectionState.CONNECTED,
                streamFinished = true,
                messagesActiveRunId = null,
                stateActiveRunId = null,
                commandInFlight = false,
            )
            is ErrorEvent -> state.copy(
                streamStatus = FastAgentRunStatus.ERROR,
                connectionStatus = ConnectionState.CONNECTED,
                streamFinished = true,
                messagesActiveRunId = null,
                stateActiveRunId = null,
                commandInFlight = false,
                errorMessage = event.message,
            )
            is AutoChanged -> state.copy(
                autoMode = event.enabled,
                autoUpdatePending = event.pending,
                errorMessage = event.error,
            )
            is AttachmentChanged -> state.copy(
                attachments = upsertBy(state.attachments, event.value) { it.id },
            )
            is AttachmentsConsumed -> state.copy(
                attachments = state.attachments.filterNot { it.id in event.ids },
            )
            is TargetLocked -> state.copy(
                lockedTargetIds = if (event.locked) {
                    state.lockedTargetIds + event.targetId
                } else {
                    state.lockedTargetIds - event.targetId
                },
            )
            else -> state
        }
    }

    // Keeps the longer, already streamed text when a reloaded snapshot holds a shorter copy of it.
    private fun mergeStreamedPart(
        previous: FastMessagePart?,
        incoming: FastMessagePart,
    ): FastMessagePart {
        // For text, the whole previous part wins. For reasoning, the incoming part is kept but
        // carries the previous text, so its other fields, such as streaming, come from the
        // snapshot. Example: previous "Hello world" and incoming "Hello" keep "Hello world". The
        // test is contains, not startsWith.
        return when {
            previous is FastMessagePart.Text &&
                incoming is FastMessagePart.Text &&
                previous.text.length > incoming.text.length &&
                previous.text.contains(incoming.text) -> previous
            previous is FastMessagePart.Reasoning &&
                incoming is FastMessagePart.Reasoning &&
                previous.text.length > incoming.text.length &&
                previous.text.contains(incoming.text) ->
                incoming.copy(text = previous.text)
            else -> incoming
        }
    }

    /**
     * The checks run in order: append modes first, then completion of a reasoning stream, then
     * protection against a shorter contained copy, and otherwise the incoming part replaces the
     * old one. This includes parts of a different type and text in COMPLETE_STREAM mode.
     */
    private fun mergePatchPart(
        existingPart: FastMessagePart?,
        incomingPart: FastMessagePart,
        mergeMode: MergeMode,
    ): FastMessagePart {
        if (
            existingPart is FastMessagePart.Text &&
            incomingPart is FastMessagePart.Text &&
            mergeMode == MergeMode.APPEND
        ) {
            // Example: existing "Hel" plus incoming "lo" in APPEND mode gives "Hello", with the
            // other fields from the incoming part.
            return incomingPart.copy(text = existingPart.text + incomingPart.text)
        }
        if (
            existingPart is FastMessagePart.Reasoning &&
            incomingPart is FastMessagePart.Reasoning &&
            mergeMode == MergeMode.APPEND
        ) {
            return incomingPart.copy(text = existingPart.text + incomingPart.text)
        }
        if (
            existingPart is FastMessagePart.Reasoning &&
            incomingPart is FastMessagePart.Reasoning &&
            mergeMode == MergeMode.COMPLETE_STREAM
        ) {
            // Completion keeps the existing part's fields, takes the final text unless it is
            // empty, and always ends streaming.
            return existingPart.copy(
                text = incomingPart.text.ifEmpty { existingPart.text },
                streaming = false,
            )
        }
        // Outside APPEND, a shorter text already contained in the existing text cannot shrink it;
        // for example, existing "abcd" and incoming "bc" keep "abcd".
        if (
            existingPart is FastMessagePart.Text &&
            incomingPart is FastMessagePart.Text &&
            existingPart.text.length > incomingPart.text.length &&
            existingPart.text.contains(incomingPart.text)
        ) {
            return existingPart
        }
        if (
            existingPart is FastMessagePart.Reasoning &&
            incomingPart is FastMessagePart.Reasoning &&
            existingPart.text.length > incomingPart.text.length &&
            existingPart.text.contains(incomingPart.text)
        ) {
            // The longer reasoning text is kept, but the streaming flag still follows the incoming
            // part.
            return existingPart.copy(streaming = incomingPart.streaming)
        }
        return incomingPart
    }

    private fun FastAgentSection.sourceOwns(
        source: FastAgentSection,
    ): Boolean {
        return this == source
    }

    /**
     * Only a section that is the failing source and not yet READY becomes ERROR. For example, a
     * MESSAGES failure turns a LOADING messagesStatus to ERROR, while a READY one stays READY and
     * the other sections keep their values.
     */
    fun resolveStatus(
        state: FastAgentSessionState,
        section: FastAgentSection,
        source: FastAgentSection,
    ): FastAgentStatus {
        val current = when (section) {
            FastAgentSection.MESSAGES -> state.messagesStatus
            FastAgentSection.STATE -> state.stateStatus
            FastAgentSection.ASSETS -> state.assetsStatus
        }
        return if (section.sourceOwns(source) && current != FastAgentStatus.READY) {
            FastAgentStatus.ERROR
        } else {
            current
        }
    }

    /**
     * Returns a new list; the input list is not modified.
     */
    fun <T> upsertBy(
        items: List<T>,
        item: T,
        key: (T) -> Any?,
    ): List<T> {
        val itemKey = key(item)
        // Keys are compared with ==, and only the first matching entry is replaced.
        val index = items.indexOfFirst { existing -> key(existing) == itemKey }
        return if (index < 0) {
            items + item
        } else {
            items.toMutableList().also { merged -> merged[index] = item }
        }
    }
}
