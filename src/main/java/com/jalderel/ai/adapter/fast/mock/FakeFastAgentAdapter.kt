/*
 * Stands in for the agent service with fixed, immediate results. Stream calls emit one terminal
 * item and complete. Loading messages yields an empty thread, and the other operations succeed
 * without side effects. No state is kept between calls, so they can be made in any order.
 */
package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.agent.FastAgentService
import com.jalderel.ai.spec.fast.agent.FastAgentStreamItem
import com.jalderel.ai.spec.fast.agent.FastChatCommand
import com.jalderel.ai.spec.fast.agent.FastThreadMessages
import com.jalderel.ai.spec.fast.common.FastRawJson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class FakeFastAgentAdapter(
    private val agentKind: FastAgentKind = FastAgentKind.STORYBOARD,
) : FastAgentService {
    /**
     * Emits only Done and completes, so a collector sees a finished run with no content, whatever
     * the command.
     */
    override fun send(command: FastChatCommand): Flow<FastAgentStreamItem> = flowOf(FastAgentStreamItem.Done)

    /**
     * Reports NoActiveStream for any thread and sequence, which matches loadMessages reporting no
     * active run.
     */
    override fun reconnect(threadId: String, afterSequence: Long): Flow<FastAgentStreamItem> =
        flowOf(FastAgentStreamItem.NoActiveStream)

    /**
     * Returns an empty thread under the requested id, with no active run, sequence 0, no next page,
     * and an empty JSON object as the raw payload.
     */
    override suspend fun loadMessages(threadId: String): Result<FastThreadMessages> = Result.success(
        FastThreadMessages(
            threadId = threadId,
            activeRunId = null,
            activeRunAfterSequence = 0,
            messages = emptyList(),
            nextCursor = null,
            raw = FastRawJson("{}"),
        ),
    )

    /**
     * Succeeds without effect, as cancelRun and setAutoExecution below also do.
     */
    override suspend fun initialize(command: FastChatCommand): Result<Unit> = Result.success(Unit)

    override suspend fun cancelRun(runId: String): Result<Unit> = Result.success(Unit)

    override suspend fun setAutoExecution(threadId: String, enabled: Boolean): Result<Unit> = Result.success(Unit)
}
