/*
 * Runs RealChatStreamAdapter against a local StubServer that is started before each test and
 * stopped after it. ApiClient is installed pointing at that server, and the agent client uses the
 * server's agent/ path; both read the token field through a lambda. The tests cover a signed-in
 * run followed by a thread reload, a run with no token, and a server that is already down.
 */
package com.jalderel.ai.adapter.agent

import com.jalderel.ai.adapter.agent.real.RealChatStreamAdapter
import com.jalderel.ai.network.AgentApiClient
import com.jalderel.ai.network.ApiClient
import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.spec.agent.AgentName
import com.jalderel.ai.spec.agent.ChatStreamEvent
import com.jalderel.ai.stub.StubServer
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The agent chat stream against the backend stand-in's agent server (its `agent/` folder). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RealChatStreamAdapterTest {
    private lateinit var server: StubServer
    /**
     * Null until a test signs up; the lambdas read it on every request, so setting it after
     * install still takes effect.
     */
    private var token: String? = null

    @Before
    fun setUp() {
        server = StubServer().start()
        // Language is fixed to "en", and an unauthorized answer triggers nothing here.
        ApiClient.install(RuntimeEnvironment.getApplication().cacheDir, server.baseUrl, { token }, { "en" }, onUnauthorized = {})
    }

    @After
    fun tearDown() = server.stop()

    /**
     * A fresh adapter each time, so the reload calls share no state with the stream.
     */
    private fun adapter() = RealChatStreamAdapter(AgentApiClient(server.baseUrl + "agent/", { token }), ApiClient.create<UploadApi>())

    /**
     * Thread t1 with one user message; the same bytes are sent in every test.
     */
    private val body = """{"threadId":"t1","runId":"r1","messages":[{"id":"m1","role":"user","content":"a rainy city"}],"state":{}}"""
        .toByteArray()

    @Test
    fun aRunStreamsItsStepsAndStateAndTheThreadCanBeResumed() = runBlocking {
        // A user is signed up and the first value of the issued pair becomes the bearer token.
        token = server.state.issueToken(server.state.signUp("li@example.com")).first
        val events = adapter().streamSession(AgentName.MV_AGENT, body).toList()
        assertEquals(ChatStreamEvent.RunStarted, events.first())
        assertEquals(ChatStreamEvent.RunFinished, events.last())
        assertTrue(events.any { it is ChatStreamEvent.StepStarted })
        assertTrue(events.any { it is ChatStreamEvent.State })

        // The thread written by the run can be read back by its id.
        val loaded = adapter().loadAgentState("t1", AgentName.MV_AGENT).getOrThrow()
        assertTrue(loaded.threadExists)
        // The sent user message plus one more.
        assertEquals(2, loaded.messages.size)
        assertTrue(loaded.state != null)
        // After RunFinished the flow status reads false.
        assertEquals(false, adapter().checkFlowStatus("t1").getOrThrow())
    }

    @Test
    fun aRefusedRunGoesThroughTheRetriesInsteadOfEndingSilently() = runBlocking {
        // No token is set here, so the run is refused; three Disconnected events mean the first
        // try and two retries.
        val events = adapter().streamSession(AgentName.MV_AGENT, body).toList()
        assertEquals(3, events.filterIsInstance<ChatStreamEvent.Disconnected>().size)
    }

    @Test
    fun aDroppedConnectionIsRetriedTwiceThenGivenUp() = runBlocking {
        val adapter = adapter()
        // Stopped before streaming, so every connection attempt fails.
        server.stop()
        val events = adapter.streamSession(AgentName.MV_AGENT, body).toList()
        assertEquals(
            listOf(ChatStreamEvent.Disconnected::class, ChatStreamEvent.Reconnecting::class, ChatStreamEvent.Disconnected::class,
                ChatStreamEvent.Reconnecting::class, ChatStreamEvent.Disconnected::class),
            events.map { it::class },
        )
        // Attempt numbers start at 2, the first connection counting as 1.
        assertEquals(listOf(2, 3), events.filterIsInstance<ChatStreamEvent.Reconnecting>().map { it.attempt })
    }
}
