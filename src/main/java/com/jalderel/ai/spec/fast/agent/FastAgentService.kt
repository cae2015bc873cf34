/*
 * Declares agent operations: setup, streaming a sent command, cancelling a run, resuming a thread
 * stream after a sequence number, loading messages and toggling auto-execution.
 */
package com.jalderel.ai.spec.fast.agent

import kotlinx.coroutines.flow.Flow

interface FastAgentService {
    suspend fun initialize(command: FastChatCommand): Result<Unit>
    fun send(command: FastChatCommand): Flow<FastAgentStreamItem>
    suspend fun cancelRun(runId: String): Result<Unit>
    fun reconnect(threadId: String, afterSequence: Long): Flow<FastAgentStreamItem>
    suspend fun loadMessages(threadId: String): Result<FastThreadMessages>
    suspend fun setAutoExecution(threadId: String, enabled: Boolean): Result<Unit>
}
