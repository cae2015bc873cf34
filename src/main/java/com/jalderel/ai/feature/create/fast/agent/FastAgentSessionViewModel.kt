/*
 * Turns UI actions into changes on a shared AgentRepository: it reads and writes
 * store.mutableState, replaces the store's load, stream, stop and heartbeat jobs, and launches
 * suspending store work in store.scope. Most actions take a fresh token from nextSequence before
 * launching work and pass it along, and several return early when there is no thread or the
 * connection is not CONNECTED. Opening a different thread resets the session and closes uploads,
 * then reactivates the upload tracker with a new generation before seeding state through
 * FastAgentStateReducer. Uploads track a version and a file path per attachment id under
 * uploads.lock, so a newer upload for the same id, or a new generation, supersedes older jobs.
 * onCleared hands cleanup to store.release.
 */
package com.jalderel.ai.feature.create.fast.agent

import androidx.lifecycle.ViewModel
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadStage
import com.jalderel.ai.spec.fast.agent.FastChatCommand
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole
import com.jalderel.ai.spec.fast.agent.FastOutgoingMessage
import com.jalderel.ai.spec.fast.agent.FastOutgoingMessagePart
import com.jalderel.ai.spec.fast.agent.FastUiMessage
import com.jalderel.ai.spec.fast.artifact.FastConversationArtifact
import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsIds
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

class FastAgentSessionViewModel internal constructor(internal val store: AgentRepository) : ViewModel() {
    /**
     * The same state object as the store's, so state.value reads the repository's current snapshot
     * rather than a copy held here.
     */
    val state = store.state

    fun setTargetPinned(targetId: String, pinned: Boolean) {
        store.dispatch(TargetLocked(targetId, pinned))
    }

    /** Opens or switches to a persisted thread. */
    fun openThread(threadId: String) {
        if (state.value.threadId == threadId) {
            // Re-opening the current thread reloads it when no stream is running and the run is unfinished.
            if (store.streamJob?.isActive != true &&
                !state.value.streamFinished &&
                state.value.resolveActiveRunId() != null
            ) {
                // Cancelling loadJob first keeps only one load running, and the new token goes to
                // the replacing loadThread call.
                val token = store.nextSequence()
                store.loadJob?.cancel()
                store.loadJob = store.scope.launch { store.loadThread(threadId, token) }
            }
            return
        }
        // Reset and close run before the tracker is reactivated; bumping uploads.generation gives
        // every upload begun from here a value different from those begun under the previous
        // thread.
        store.resetSession()
        store.uploads.close()
        val uploads = store.uploads
        synchronized(uploads.lock) {
            uploads.active = true
            uploads.generation += 1L
        }
        // The foreground flag and the sequence change together under store.lock; the token is the
        // incremented sequence.
        val token = synchronized(store.lock) {
            store.foreground = true
            ++store.sequence
        }
        store.threadSequence = store.sequenceSupplier()
        store.runSequence = store.sequenceSupplier()
        // State is rebuilt from an empty FastAgentSessionState, not from the previous one, so
        // nothing from the old thread stays in the published state.
        store.mutableState.value = FastAgentStateReducer.reduce(
            FastAgentSessionState(),
            OpenedAgentThread(threadId, store.agentKind),
        )
        // The logged parameter is threadHash(threadId), not the thread id itself.
        store.analytics.log(
            FastAnalyticsEvent.WORKSPACE_OPENED,
            mapOf(FastAnalyticsParameter.THREAD_HASH to FastAnalyticsIds.threadHash(threadId)),
        )
        store.loadJob = store.scope.launch { store.startRun(threadId, token) }
    }

    fun reconnect() {
        val threadId = state.value.threadId ?: return
        val token = store.nextSequence()
        if (!store.isCurrent(threadId, token)) return
        // A second call while already reconnecting does nothing, so loads are not restarted
        // repeatedly.
        if (state.value.connectionStatus == ConnectionState.RECONNECTING) return
        // Not CONNECTED means recovery: status becomes RECONNECTING and the error is kept; from
        // CONNECTED it is a plain refresh that stays CONNECTED and clears the error.
        val recover = state.value.connectionStatus != ConnectionState.CONNECTED
        val previousStream = state.value.streamStatus
        store.streamJob?.cancel()
        store.loadJob?.cancel()
        store.mutableState.update { current ->
            current.copy(
                messagesStatus = AgentPhase.LOADING,
                stateStatus = AgentPhase.LOADING,
                assetsStatus = AgentPhase.LOADING,
                streamStatus = if (current.isRunInProgress()) previousStream else StreamStatus.IDLE,
                connectionStatus = if (recover) ConnectionState.RECONNECTING else ConnectionState.CONNECTED,
                errorMessage = if (recover) current.errorMessage else null,
            )
        }
        store.loadJob = store.scope.launch { store.loadAfterReconnect(threadId, token) }
    }

    fun removeAttachment(attachmentId: String) {
        if (state.value.connectionStatus != ConnectionState.CONNECTED) return
        store.uploads.removeUploads(setOf(attachmentId))
    }

    /** Sends one prompt with the ready attachments. */
    fun sendMessage(text: String) {
        val snapshot = state.value
        val threadId = snapshot.threadId ?: return
        val trimmed = text.trim()
        val attachments = snapshot.getReadyAttachments()
        // && binds tighter than ||, so this returns while any attachment is uploading, or when the
        // text is blank and nothing is ready; "  " with one ready attachment still proceeds.
        if (snapshot.hasUploadingAttachment() || trimmed.isEmpty() && attachments.isEmpty()) return
        val content = trimmed.trim()
        // Text comes first, then one File part per ready attachment in their original order.
        val parts = buildList {
            if (content.isNotEmpty()) add(FastOutgoingMessagePart.Text(content))
            attachments.forEach { attachment ->
                add(FastOutgoingMessagePart.File(
                    mediaType = attachment.contentType,
                    filename = attachment.filename,
                    url = requireNotNull(attachment.readUrl),
                    metadata = null,
                ))
            }
        }
        // The content type prefix decides first and the file extension only as a fallback:
        // "application/octet-stream" with "clip.MOV" gives VIDEO, and a name with no dot gives
        // FILE.
        val artifacts = attachments.map { attachment ->
            val type = when {
                attachment.contentType.lowercase().startsWith("image/") -> "IMAGE"
                attachment.contentType.lowercase().startsWith("video/") -> "VIDEO"
                attachment.contentType.lowercase().startsWith("audio/") -> "AUDIO"
                else -> when (attachment.filename.substringAfterLast('.', "").lowercase()) {
                    "aac", "mp3", "ogg", "wav", "flac" -> "AUDIO"
                    "avi", "m4v", "mkv", "mp4", "mov", "webm" -> "VIDEO"
                    "gif", "jpg", "png", "jpeg", "webp" -> "IMAGE"
                    else -> "FILE"
                }
            }
            FastConversationArtifact(type, requireNotNull(attachment.readUrl))
        }
        // These ids are dropped from the upload tracker only after the command has been launched.
        val acknowledgedAttachmentIds = attachments.map(FastChatAttachmentState::id).toSet()
        // The run id and message id are fresh random UUIDs on every call; projectId reuses the
        // thread id.
        val command = FastChatCommand(
            threadId = threadId,
            clientRunId = UUID.randomUUID().toString(),
            message = FastOutgoingMessage(
                id = UUID.randomUUID().toString(),
                parts = parts,
            ),
            projectId = threadId,
            businessId = null,
            agentKind = store.agentKind,
        )
        // State is read again and the command dropped, with no changes made, unless it still
        // matches the thread, has parts, and the connection is idle and CONNECTED.
        val current = state.value
        if (current.threadId != command.threadId ||
            command.message.parts.isEmpty() ||
            current.connectionStatus != ConnectionState.CONNECTED ||
            current.isStreamActive() ||
            current.commandInFlight
        ) return
        val submitToken = store.nextSequence()
        val outgoing = command.message
        // Part ids are "<messageId>:text:<index>" or ":file:<index>", where index is the position
        // in parts, so with text present the first file is ":file:1".
        val userMessage = FastUiMessage(
            outgoing.id,
            FastMessageRole.USER,
            outgoing.parts.mapIndexed { index, part ->
                when (part) {
                    is FastOutgoingMessagePart.Text -> FastMessagePart.Text("${outgoing.id}:text:$index", part.text)
                    is FastOutgoingMessagePart.File -> FastMessagePart.File(
                        "${outgoing.id}:file:$index",
                        part.filename,
                        part.mediaType,
                        part.url,
                        null,
                    )
                }
            },
            null,
            null,
            FastRawJson("{}"),
        )
        // The local user message replaces an existing one with the same id, otherwise it is appended.
        store.mutableState.update { latest ->
            val index = latest.messages.indexOfFirst { it.id == userMessage.id }
            val messages = if (index < 0) {
                latest.messages + userMessage
            } else {
                latest.messages.toMutableList().also { it[index] = userMessage }
            }
            FastAgentStateReducer.reduce(latest.copy(messages = messages), SubmittedEvent)
        }
        // submittedAt is stamped and firstResponseAt cleared so each submission is timed on its
        // own.
        store.submittedAt = System.currentTimeMillis()
        store.firstResponseAt = null
        store.record(command.threadId, "started", null)
        // Any previous stream job is cancelled so only the new submitCommand owns streamJob.
        store.streamJob?.cancel()
        store.streamJob = store.scope.launch { store.submitCommand(command, submitToken) }
        if (artifacts.isNotEmpty()) {
            // Artifact registration is queued through enqueue only when at least one attachment
            // was sent, and uses the same token as the submission.
            store.enqueue { store.registerArtifacts(command, artifacts, submitToken) }
        }
        store.uploads.removeUploads(acknowledgedAttachmentIds)
    }

    /**
     * Cancels the local stream at once and marks STOPPING through the reducer, then launches
     * stopCurrentRun, replacing any earlier stop job; does nothing when not CONNECTED or without a
     * thread.
     */
    fun stopStreaming() {
        val snapshot = state.value
        if (snapshot.connectionStatus != ConnectionState.CONNECTED) return
        val threadId = snapshot.threadId ?: return
        val token = store.nextSequence()
        store.streamJob?.cancel()
        store.streamJob = null
        store.mutableState.update { current ->
            FastAgentStateReducer.reduce(current, StreamStatusChanged(StreamStatus.STOPPING))
        }
        store.record(threadId, "stopping", store.currentRunId())
        store.stopJob?.cancel()
        store.stopJob = store.scope.launch { store.stopCurrentRun(threadId, token) }
    }

    /**
     * Ignored while a stream is active or an earlier auto-mode change is pending.
     */
    fun setStreaming(enabled: Boolean) {
        val snapshot = state.value
        if (snapshot.connectionStatus != ConnectionState.CONNECTED) return
        val threadId = snapshot.threadId ?: return
        if (snapshot.isStreamActive() || snapshot.autoUpdatePending) return
        val token = store.nextSequence()
        val previous = state.value.autoMode
        // The new value is dispatched right away; the queued call also receives the autoMode read
        // just before it.
        store.dispatch(AutoChanged(enabled, true, null))
        store.enqueue { setAutoExecutionSuspend(store, threadId, enabled, token, previous) }
    }

    fun setForeground(visible: Boolean) {
        val threadId = state.value.threadId
        // A token is taken even when hiding, so the new value reaches the sequence either way.
        val token = store.nextSequence()
        synchronized(store.lock) { store.foreground = visible }
        // Hiding only stops heartbeats; showing with an open thread refreshes it and restarts
        // heartbeats with the new token.
        if (!visible) {
            store.heartbeatJob?.cancel()
            store.heartbeatJob = null
            return
        }
        if (threadId != null) {
            store.refresh(threadId, token)
            store.heartbeatJob?.cancel()
            store.heartbeatJob = store.scope.launch { store.runHeartbeats(threadId, token) }
        }
    }

    fun uploadAttachment(request: FastChatAttachmentUploadRequest) {
        if (state.value.connectionStatus != ConnectionState.CONNECTED) return
        val uploads = store.uploads
        var version = 0L
        var generation = 0L
        val previousJob = synchronized(uploads.lock) {
            // With the tracker inactive the file at filePath is deleted and the function returns;
            // the return leaves the synchronized block and releases the lock.
            if (!uploads.active) {
                File(request.filePath).delete()
                return
            }
            val replaced = uploads.jobs.remove(request.attachmentId)
            // Versions count per attachment id: the first upload of an id gets 1, a second one 2,
            // and so on.
            version = (uploads.generations[request.attachmentId] ?: 0L) + 1L
            uploads.generations[request.attachmentId] = version
            // A different file earlier stored for this id is deleted; the same path is kept.
            uploads.files[request.attachmentId]
                ?.takeUnless { it == request.filePath }
                ?.let { File(it).delete() }
            uploads.files[request.attachmentId] = request.filePath
            generation = uploads.generation
            replaced
        }
        // The superseded job is cancelled outside the lock.
        previousJob?.cancel()
        // Every upload is first reported as UPLOADING in the VALIDATING stage with progress 0.
        val initial = FastChatAttachmentState(
            request.attachmentId,
            request.fileName,
            request.contentType,
            FastAttachmentStatus.UPLOADING,
            FastChatAttachmentUploadStage.VALIDATING,
            0,
            null,
            null,
            null,
        )
        uploads.onChanged(initial)
        val job = uploads.scope.launch { uploads.runUpload(initial, request, version, generation) }
        // Only the newest upload of the current session keeps its job.
        synchronized(uploads.lock) {
            if (uploads.isCurrent(version, generation, request.attachmentId)) {
                uploads.jobs[request.attachmentId] = job
            } else {
                job.cancel()
            }
        }
        // finishUpload runs on every completion, including cancellation.
        job.invokeOnCompletion { uploads.finishUpload(request, job) }
    }

    override fun onCleared() {
        store.release()
        super.onCleared()
    }
}
