/*
 * Passes each streamed item, with its thread id and generation, to the repository's
 * handleStreamItem. collected turns true once any call returns true and stays true after that.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastAgentStreamItem
import com.jalderel.ai.spec.fast.agent.FastChatCommand
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class StreamItemCollector(
    val collected: Ref.BooleanRef,
    val repository: AgentRepository,
    val threadSource: Any?,
    val generation: Long,
    val errorSink: ChatSessionState,
    val mode: Int,
) : FlowCollector<FastAgentStreamItem> {
    override suspend fun emit(value: FastAgentStreamItem) {
        // Mode 0 carries the whole command, any other mode carries the thread id itself.
        val threadId = when (mode) {
            0 -> (threadSource as FastChatCommand).threadId
            else -> threadSource as String
        }
        // handleStreamItem is called before the || check, so every item is processed even after
        // collected is already true.
        collected.element = repository.handleStreamItem(value, threadId, generation, errorSink) || collected.element
    }
}
