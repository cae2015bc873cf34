/*
 * Builds a FastAgentSessionViewModel over a real AgentRepository. Its agent service replays a
 * fixed list of stream items on every send, the other services come from the Fake adapters, and
 * analytics events are ignored. Each test opens a thread, waits until its messages are READY, and
 * sends text. It then waits on the state flow until the stream has finished and checks how the
 * chunks were merged into messages.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.adapter.fast.mock.FakeFastAgentAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastChatAttachmentUploadAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastConversationArtifactAdapter
import com.jalderel.ai.adapter.fast.mock.FakeFastWorkspaceAdapter
import com.jalderel.ai.spec.fast.agent.FastAgentService
import com.jalderel.ai.spec.fast.agent.FastAgentStreamItem
import com.jalderel.ai.spec.fast.agent.FastChatCommand
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole
import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The fast agent session: opening a thread and a streamed reply through the repository. */
class FastAgentSessionTest {
    /**
     * Wraps raw JSON in a Chunk whose first three fields are null, so only the JSON payload
     * decides how the repository handles it.
     */
    private fun chunk(json: String) = FastAgentStreamItem.Chunk(null, null, null, FastRawJson(json))

    private fun session(reply: List<FastAgentStreamItem>): FastAgentSessionViewModel {
        // Delegation to FakeFastAgentAdapter keeps its other members; only send is replaced, and
        // it ignores the command, emitting the same reply list whatever was sent.
        val agent = object : FastAgentService by FakeFastAgentAdapter() {
            override fun send(command: FastChatCommand): Flow<FastAgentStreamItem> = flowOf(*reply.toTypedArray())
        }
        val analytics = object : FastAnalyticsService {
            override fun log(event: FastAnalyticsEvent, parameters: Map<FastAnalyticsParameter, Any?>) = Unit
        }
        return FastAgentSessionViewModel(
            AgentRepository(
                agentService = agent,
                workspaceService = FakeFastWorkspaceAdapter(),
                chatAttachmentUploadService = FakeFastChatAttachmentUploadAdapter(),
                conversationArtifactService = FakeFastConversationArtifactAdapter(),
                scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
                analyticsService = analytics,
                diagnosticLogger = { },
            ),
        )
    }

    /**
     * Waits up to 5 s for the first state where check returns non-null, then runs check again on
     * that state to return its value. A timeout throws TimeoutCancellationException and fails the
     * test.
     */
    private fun <T> await(session: FastAgentSessionViewModel, check: (FastAgentChatState) -> T?): T = runBlocking {
        withTimeout(5_000) { session.state.first { check(it) != null } }.let { check(it)!! }
    }

    @Test
    fun openedThreadLoadsAndAReplyStreamsIntoOneAssistantText() {
        val session = session(
            listOf(
                chunk("""{"type":"start","message_id":"m1"}"""),
                chunk("""{"type":"text-delta","delta":"Hel"}"""),
                chunk("""{"type":"text-delta","delta":"lo"}"""),
                chunk("""{"type":"finish","message_id":"m1"}"""),
            ),
        )
        session.openThread("t1")
        // The send below only starts once thread t1 has finished loading its messages.
        await(session) { it.takeIf { s -> s.threadId == "t1" && s.messagesStatus == AgentPhase.READY } }

        // The surrounding spaces are trimmed: the stored user message later holds exactly Hi.
        session.sendMessage("  Hi  ")

        // The two text-deltas Hel and lo under start m1 merge into one assistant Text part, Hello.
        // The wait needs both message m1 and streamFinished.
        val reply = await(session) { state -> state.messages.firstOrNull { it.id == "m1" }?.takeIf { state.streamFinished } }
        assertEquals(FastMessageRole.ASSISTANT, reply.role)
        assertEquals("Hello", reply.parts.filterIsInstance<FastMessagePart.Text>().single().text)
        val user = session.state.value.messages.first { it.role == FastMessageRole.USER }
        assertEquals("Hi", (user.parts.single() as FastMessagePart.Text).text)
    }

    @Test
    fun chunksWithoutAStartedMessageAreDroppedAndAnErrorEndsTheRun() {
        val session = session(
            listOf(
                chunk("""{"type":"text-delta","delta":"orphan"}"""),
                chunk("""{"type":"start","message_id":"m2"}"""),
                chunk("""{"type":"error","message":"quota"}"""),
            ),
        )
        session.openThread("t2")
        await(session) { it.takeIf { s -> s.messagesStatus == AgentPhase.READY } }
        session.sendMessage("go")

        val state = await(session) { it.takeIf { s -> s.streamFinished } }
        assertTrue(state.messages.none { m -> m.parts.any { it is FastMessagePart.Text && it.text == "orphan" } })
        val error = state.messages.first { it.id == "m2" }.parts.filterIsInstance<FastMessagePart.Error>().single()
        assertEquals("quota", error.message)
    }
}
