/*
 * Holds one immutable snapshot of an agent chat thread. It carries the loaded messages, workspace
 * state, assets and final versions, plus separate load phases for messages, state and assets. It
 * also keeps the stream and connection status, the active run ids and the composer's attachments.
 * The derived properties combine these fields to decide whether a run is still going and whether a
 * new message may be sent. hashCode and toString are written by hand, while equals stays the
 * generated data class one.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceState
import com.jalderel.ai.spec.fast.agent.FastUiMessage
import com.jalderel.ai.spec.fast.final_.FastFinalAssetVersion
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset

/**
 * With every default, threadId is null, so isReadyToSend stays false until a thread id is set.
 */
data class FastAgentChatState(
    val threadId: String? = null,
    val agentKind: FastAgentKind = FastAgentKind.STORYBOARD,
    val messages: List<FastUiMessage> = emptyList(),
    val workspaceState: FastWorkspaceState? = null,
    val assets: List<FastWorkspaceAsset> = emptyList(),
    val finalVersions: List<FastFinalAssetVersion> = emptyList(),
    val messagesStatus: AgentPhase = AgentPhase.IDLE,
    val stateStatus: AgentPhase = AgentPhase.IDLE,
    val assetsStatus: AgentPhase = AgentPhase.IDLE,
    val streamStatus: StreamStatus = StreamStatus.IDLE,
    val connectionStatus: ConnectionState = ConnectionState.CONNECTED,
    val streamFinished: Boolean = false,
    val messagesActiveRunId: String? = null,
    val stateActiveRunId: String? = null,
    val activeRunAfterSequence: Long = 0,
    val autoMode: Boolean? = null,
    val autoUpdatePending: Boolean = false,
    val commandInFlight: Boolean = false,
    val lockedTargetIds: Set<String> = emptySet(),
    val attachments: List<FastChatAttachmentState> = emptyList(),
    val errorMessage: String? = null
) {
    /**
     * Falls back to stateActiveRunId only when messagesActiveRunId is null; an empty
     * messagesActiveRunId still wins, and isRunInProgress then treats it as no run.
     */
    val resolveActiveRunId: String?
        get() = messagesActiveRunId ?: stateActiveRunId

    val isStreamActive: Boolean
        get() = streamStatus == StreamStatus.SUBMITTED ||
            streamStatus == StreamStatus.ACTIVE ||
            streamStatus == StreamStatus.STOPPING

    /**
     * True while the stream is active, or while a run id is known and streamFinished is false.
     * Example: with streamStatus IDLE, streamFinished false and stateActiveRunId "r1" it is true;
     * setting streamFinished to true makes it false.
     */
    val isRunInProgress: Boolean
        get() = isStreamActive || (!streamFinished && !resolveActiveRunId.isNullOrBlank())

    /**
     * All four checks must pass, so a known run id with streamFinished false blocks sending even
     * when the stream is idle, and so does a pending command.
     */
    val isReadyToSend: Boolean
        get() = threadId != null &&
            connectionStatus == ConnectionState.CONNECTED &&
            !isRunInProgress &&
            !commandInFlight

    val hasUploadingAttachment: Boolean
        get() = attachments.any { it.status == FastAttachmentStatus.UPLOADING }

    /**
     * Keeps READY attachments in list order and drops any READY one whose readUrl is null or
     * blank.
     */
    val readyAttachments: List<FastChatAttachmentState>
        get() = attachments.filter { it.status == FastAttachmentStatus.READY && !it.readUrl.isNullOrBlank() }

    /**
     * Mixes the constructor properties in declaration order with the factor 31, using 0 for nulls
     * and letting Int overflow wrap. It reads only properties that equals compares, so equal
     * states get equal hashes.
     */
    override fun hashCode(): Int {
        var result = threadId?.hashCode() ?: 0
        result = result * 31 + agentKind.hashCode()
        result = result * 31 + messages.hashCode()
        result = result * 31 + (workspaceState?.hashCode() ?: 0)
        result = result * 31 + assets.hashCode()
        result = result * 31 + finalVersions.hashCode()
        // Slot of selectedFinalVersionKey, which is always null.
        result *= 31
        result = result * 31 + messagesStatus.hashCode()
        result = result * 31 + stateStatus.hashCode()
        result = result * 31 + assetsStatus.hashCode()
        result = result * 31 + streamStatus.hashCode()
        result = result * 31 + connectionStatus.hashCode()
        result = result * 31 + streamFinished.hashCode()
        result = result * 31 + (messagesActiveRunId?.hashCode() ?: 0)
        result = result * 31 + (stateActiveRunId?.hashCode() ?: 0)
        result = result * 31 + activeRunAfterSequence.hashCode()
        result = result * 31 + (autoMode?.hashCode() ?: 0)
        result = result * 31 + autoUpdatePending.hashCode()
        result = result * 31 + commandInFlight.hashCode()
        result = result * 31 + lockedTargetIds.hashCode()
        result = result * 31 + attachments.hashCode()
        result = result * 31 + (errorMessage?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every property with the list contents in full, plus a fixed null entry in the slot
     * that hashCode also reserves.
     */
    override fun toString(): String =
        "FastAgentSessionState(threadId=$threadId, agentKind=$agentKind, messages=$messages, " +
            "workspaceState=$workspaceState, assets=$assets, finalVersions=$finalVersions, " +
            "selectedFinalVersionKey=null, messagesStatus=$messagesStatus, stateStatus=$stateStatus, " +
            "assetsStatus=$assetsStatus, streamStatus=$streamStatus, connectionStatus=$connectionStatus, " +
            "streamFinished=$streamFinished, messagesActiveRunId=$messagesActiveRunId, " +
            "stateActiveRunId=$stateActiveRunId, activeRunAfterSequence=$activeRunAfterSequence, " +
            "autoMode=$autoMode, autoUpdatePending=$autoUpdatePending, commandInFlight=$commandInFlight, " +
            "lockedTargetIds=$lockedTargetIds, attachments=$attachments, errorMessage=$errorMessage)"
}
