package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset

/** The chat state under the name its log text and most callers use. */
typealias FastAgentSessionState = FastAgentChatState

/** Load status of one section (messages, state, assets) of a thread. */
enum class AgentPhase { IDLE, LOADING, READY, ERROR }

typealias FastAgentStatus = AgentPhase

/** Status of the current run's stream. */
enum class StreamStatus { IDLE, SUBMITTED, ACTIVE, STOPPING, FINISHED, ERROR }

typealias FastAgentRunStatus = StreamStatus

enum class ConnectionState { CONNECTING, CONNECTED, RECONNECTING, CONNECT_FAILED, ERROR }

/** How a streamed part combines with the stored part of the same id. */
enum class MergeMode { APPEND, REPLACE, COMPLETE_STREAM }

/** The three sources a thread loads; a failure names the one that failed. */
enum class FastAgentSection { MESSAGES, STATE, ASSETS }

enum class FastAttachmentStatus { UPLOADING, READY, ERROR }

/** A run was submitted; the reducer clears the previous run's ids. */
data object SubmittedEvent : FastAgentListener

/** The run's stream ended. */
data object FinishedEvent : FastAgentListener

/** The run failed with this message. */
data class ErrorEvent(val message: String?) : FastAgentListener

/** Assets are merged by id: a reloaded copy replaces the stored one. */
fun FastWorkspaceAsset.assetMergeKey(): String = id

/** Receives diagnostic log lines of the chat session. */
typealias FastAgentDiagnosticListener = (String) -> Unit

/** The attachment state under the name the upload helpers use. */
typealias FastAgentAttachment = FastChatAttachmentState

// Function forms of the chat state's derived values, as most callers write them.
fun FastAgentChatState.resolveActiveRunId(): String? = resolveActiveRunId

fun FastAgentChatState.isStreamActive(): Boolean = isStreamActive

fun FastAgentChatState.isRunInProgress(): Boolean = isRunInProgress

fun FastAgentChatState.isReadyToSend(): Boolean = isReadyToSend

fun FastAgentChatState.hasUploadingAttachment(): Boolean = hasUploadingAttachment

fun FastAgentChatState.getReadyAttachments(): List<FastChatAttachmentState> = readyAttachments

/** The section load status under the name the chat view uses. */
typealias LoadStatus = AgentPhase

/** An auto-mode change is on its way to the server. */
val FastAgentChatState.autoModeUpdating: Boolean get() = autoUpdatePending

/** The explicit status line of the chat: the run's error message, when there is one. */
val FastAgentChatState.statusText: String? get() = errorMessage

/** The state holds no flag that hides the run-loading row, so it shows whenever a run is going. */
val FastAgentChatState.hideRunLoading: Boolean get() = false
