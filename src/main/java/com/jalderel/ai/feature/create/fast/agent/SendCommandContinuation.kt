/*
 * Sends a chat command and applies each streamed item through StreamItemCollector. A thrown error
 * or a stream with no applied item sets the thread's stream status to error; otherwise the run is
 * finished. generation ties the work to one run, so results are dropped once isCurrent reports
 * that the run is stale.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastChatCommand
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

internal suspend fun AgentRepository.sendCommand(
    command: FastChatCommand,
    generation: Long,
) {
    val threadId = command.threadId
    val failureSink = ChatSessionState(applySession)
    val collected = Ref.BooleanRef()
    try {
        commands.send(command).collect(StreamItemCollector(collected, this, command, generation, failureSink, 0))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        setStreamStatus(threadId, "error", views())
        reportFailure(threadId, generation, e)
        return
    }
    if (!isCurrent(threadId, generation)) return
    // The stream ended without any item being applied.
    if (!collected.element) {
        setStreamStatus(threadId, "error", views())
        if (isCurrent(threadId, generation)) {
            state.update { if (isCurrent(threadId, generation)) withStreamFinished(it, false) else it }
        }
        return
    }
    finishRun(threadId, generation)
}
