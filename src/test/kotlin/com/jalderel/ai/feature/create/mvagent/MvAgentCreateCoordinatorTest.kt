/*
 * Checks MvAgentCreateCoordinator.submitCreation with hand-written fakes that record what they
 * receive: the create service stores each payload and returns session "thread-1", and the agent
 * stores each initialize command and returns whatever agentResult holds. The analytics fake keeps
 * every logged event with its parameters, so a test can assert on the order of events and their
 * error codes. The fields hold no shared state between tests because JUnit builds a new instance
 * for each one. A test only sets agentResult before calling submitCreation.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.agent.FastAgentFailure
import com.jalderel.ai.spec.fast.agent.FastAgentFailureKind
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.agent.FastAgentService
import com.jalderel.ai.spec.fast.agent.FastAgentStreamItem
import com.jalderel.ai.spec.fast.agent.FastThreadMessages
import kotlinx.coroutines.flow.Flow
import com.jalderel.ai.spec.fast.agent.FastChatCommand
import com.jalderel.ai.spec.fast.agent.FastOutgoingMessagePart
import com.jalderel.ai.spec.fast.create.FastCreatePayload
import com.jalderel.ai.spec.fast.create.FastCreateService
import com.jalderel.ai.spec.fast.create.FastCreateSession
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.fast.prompt.FastResourceKind
import com.jalderel.ai.spec.fast.prompt.FastResourceRoleKey
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot
import com.jalderel.ai.spec.fast.prompt.PromptNode
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MvAgentCreateCoordinatorTest {
    /**
     * Each list fills in call order, which lets the tests use single() to assert that a step ran
     * exactly once and isEmpty() to assert that it never ran.
     */
    private val payloads = mutableListOf<FastCreatePayload>()
    private val commands = mutableListOf<FastChatCommand>()
    private val events = mutableListOf<Pair<FastAnalyticsEvent, Map<FastAnalyticsParameter, Any?>>>()
    /**
     * This is read on every initialize call, so setting it partway through a test changes only the
     * submissions that follow.
     */
    private var agentResult: Result<Unit> = Result.success(Unit)

    /**
     * Only initialize is implemented. Every other method throws IllegalStateException through
     * error("unused"), so a submission that streams, cancels, reconnects or loads messages fails
     * the test.
     */
    private val agent = object : FastAgentService {
        override suspend fun initialize(command: FastChatCommand): Result<Unit> {
            commands += command
            return agentResult
        }
        override fun send(command: FastChatCommand): Flow<FastAgentStreamItem> = error("unused")
        override suspend fun cancelRun(runId: String): Result<Unit> = error("unused")
        override fun reconnect(threadId: String, afterSequence: Long): Flow<FastAgentStreamItem> = error("unused")
        override suspend fun loadMessages(threadId: String): Result<FastThreadMessages> = error("unused")
        override suspend fun setAutoExecution(threadId: String, enabled: Boolean): Result<Unit> = error("unused")
    }

    /**
     * Built with Dispatchers.Unconfined, so any work the coordinator launches starts on the
     * calling thread inside runBlocking. The music-selection proxy throws
     * UnsupportedOperationException, naming the method, for every call made through it.
     */
    private val coordinator = MvAgentCreateCoordinator(
        object : FastCreateService {
            // Every successful submission gets thread "thread-1", which the tests then look for on
            // both the returned session and the agent command.
            override suspend fun createSession(payload: FastCreatePayload): Result<FastCreateSession> {
                payloads += payload
                return Result.success(FastCreateSession("thread-1", "0"))
            }
        },
        { agent },
        Proxy.newProxyInstance(FastMusicSelectionService::class.java.classLoader, arrayOf(FastMusicSelectionService::class.java)) { _, m, _ ->
            throw UnsupportedOperationException(m.name)
        } as FastMusicSelectionService,
        CoroutineScope(Dispatchers.Unconfined),
        object : FastAnalyticsService {
            override fun log(event: FastAnalyticsEvent, parameters: Map<FastAnalyticsParameter, Any?>) {
                events += event to parameters
            }
        },
        null,
    )

    /**
     * musicUrl is the only parameter so that the failure test can pass a non-numeric id. The
     * resource is a persona in reference slot 1 with role A, which the success test expects to go
     * first in the outgoing message.
     */
    private fun creation(musicUrl: String = "42") = MvAgentCommand.SubmitCreation(
        musicUrl = musicUrl,
        prompt = "neon rain",
        subType = "fast",
        mode = "fast",
        aspectRatio = "21:9",
        resolution = "720p",
        isPublic = true,
        removeWatermark = false,
        characterImages = emptyList(),
        rangStartMs = 0L,
        rangEndMs = 30_000L,
        auto = true,
        firstChatResources = listOf(
            PromptNode.Resource(
                "image:reference1:https://img.example/a.png", FastResourceKind.PERSONA, "【A】",
                FastResourceSourceSlot.REFERENCE_1, "【A】", FastResourceRoleKey.ROLE_A, 1, null,
                "https://img.example/a.png", null, null, null, null, "Ann",
            ),
        ),
    )

    /**
     * One successful run is traced end to end: payload, agent command, message part order and the
     * analytics pair.
     */
    @Test
    fun aCreationMakesTheSessionAndOpensItsFirstChatWithTheResourcesBeforeThePrompt() = runBlocking {
        val session = coordinator.submitCreation(creation()).getOrThrow()
        assertEquals("thread-1", session.threadId)
        val payload = payloads.single()
        // The payload turns musicUrl "42" into the Long 42. The requested "21:9" arrives as
        // "16:9", so the coordinator does not pass the aspect ratio through as given.
        assertEquals(42L to "16:9", payload.musicId to payload.aspectRatio)
        val command = commands.single()
        assertEquals("thread-1", command.threadId)
        assertEquals(FastAgentKind.STORYBOARD, command.agentKind)
        val parts = command.message.parts
        // The persona resource is sent as a File part ahead of the prompt, and the prompt text
        // "neon rain" is the last part.
        assertTrue(parts.first() is FastOutgoingMessagePart.File)
        assertEquals(FastOutgoingMessagePart.Text("neon rain"), parts.last())
        assertEquals(listOf(FastAnalyticsEvent.CREATE_SUBMITTED, FastAnalyticsEvent.CREATE_COMPLETED), events.map { it.first })
    }

    /**
     * The first case fails during payload building and the second fails at the agent. Both log
     * CREATE_FAILED with their own error code.
     */
    @Test
    fun failuresAreReportedOnceWithTheirCodeAndStopTheFlow() = runBlocking {
        // With "abc" no numeric music id can be made, so createSession is never reached and only
        // one event is logged, carrying code "payload_invalid".
        assertTrue(coordinator.submitCreation(creation(musicUrl = "abc")).isFailure)
        assertTrue(payloads.isEmpty())
        assertEquals(FastAnalyticsEvent.CREATE_FAILED to "payload_invalid", events.single().let { it.first to it.second[FastAnalyticsParameter.ERROR_CODE] })

        events.clear()
        // The session is created, but initialize returns an AUTH failure. The last event is then
        // CREATE_FAILED with code "auth", after whatever events came before it in that run.
        agentResult = Result.failure(FastAgentFailure(FastAgentFailureKind.AUTH))
        assertTrue(coordinator.submitCreation(creation()).isFailure)
        assertEquals(FastAnalyticsEvent.CREATE_FAILED to "auth", events.last().let { it.first to it.second[FastAnalyticsParameter.ERROR_CODE] })
    }
}
