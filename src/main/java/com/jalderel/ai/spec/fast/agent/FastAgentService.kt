package com.jalderel.ai.spec.fast.agent

import kotlinx.coroutines.flow.Flow

/**
 * Suspend calls report failure through Result, while send and reconnect return a bare Flow.
 */
interface FastAgentService {
    suspend fun initialize(command: FastChatCommand): Result<FastConversation>
    fun send(command: FastChatCommand): Flow<FastChatEvent>
    suspend fun cancelRun(runId: String): Result<Unit>
    fun reconnect(threadId: String, afterSequence: Long): Flow<FastChatEvent>
    suspend fun loadMessages(threadId: String): Result<FastConversationMessagesPage>
    suspend fun setAutoExecution(threadId: String, enabled: Boolean): Result<FastConversation>
}
