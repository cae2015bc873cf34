/*
 * Declares the chat backend operations: streaming a session as a flow of events, uploading an
 * image, and querying thread status or agent state.
 */
package com.jalderel.ai.spec.agent

import kotlinx.coroutines.flow.Flow

interface ChatStreamService {
    fun streamSession(agentName: AgentName, body: ByteArray): Flow<ChatStreamEvent>

    suspend fun uploadChatImage(imageData: ByteArray): String

    suspend fun checkFlowStatus(threadId: String): Result<Any>

    suspend fun loadAgentState(threadId: String, agentName: AgentName): Result<LoadAgentStateResult>
}
