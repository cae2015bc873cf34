/*
 * Tests the chat side of OnbeatGenerationViewModel with a scripted ChatStreamService. Every run
 * returns the same fixed events, and the decoded request bodies are recorded. The view model is
 * built from the mock AI and render adapters, a profile syncer whose UserService errors on any
 * call, and a fallback message text. Tests send messages or kick generation, then read messages,
 * uiState and the recorded bodies.
 */
package com.jalderel.ai.feature.create.onbeat.generation

import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider
import app.chat.items.LoadingWaveItem
import app.chat.items.ThinkingItem
import app.chat.items.UserItem
import com.jalderel.ai.adapter.ai.mock.MockAIAdapter
import com.jalderel.ai.adapter.render.mock.MockRenderAdapter
import com.jalderel.ai.spec.agent.AgentName
import com.jalderel.ai.spec.agent.ChatStreamEvent
import com.jalderel.ai.spec.agent.ChatStreamService
import com.jalderel.ai.spec.agent.StructuredAssistantMessage
import com.jalderel.ai.spec.user.UserService
import com.jalderel.ai.util.session.ProfileSyncer
import com.jalderel.ai.util.session.SessionServiceImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import app.quadavik.ui.SuccessState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OnbeatGenerationViewModelTest {
    /** Answers every effects-agent run with [events] and keeps the request bodies it was sent. */
    private class AgentStream(val events: List<ChatStreamEvent>) : ChatStreamService {
        val bodies = ArrayList<String>()
        override fun streamSession(agentName: AgentName, body: ByteArray): Flow<ChatStreamEvent> {
            // Bodies are decoded to text so tests can search them for the threadId and content
            // fields.
            bodies += body.decodeToString()
            return flowOf(*events.toTypedArray())
        }
        /**
         * These members are never reached by the tests and fail if called.
         */
        override suspend fun uploadChatImage(imageData: ByteArray): String = error("unused")
        override suspend fun checkFlowStatus(threadId: String): Result<Any> = error("unused")
        override suspend fun loadAgentState(threadId: String, agentName: AgentName) = error("unused")
    }

    private fun viewModel(stream: ChatStreamService): OnbeatGenerationViewModel {
        val users = Proxy.newProxyInstance(UserService::class.java.classLoader, arrayOf(UserService::class.java)) { _, _, _ -> error("unused") } as UserService
        val session = SessionServiceImpl(AuthRequestSigner(AuthTokenProvider(RuntimeEnvironment.getApplication())))
        return OnbeatGenerationViewModel(MockAIAdapter(), stream, ProfileSyncer(session, users), MockRenderAdapter(), "Something went wrong")
    }

    @Test
    fun aSentMessageRunsTheEffectsAgentAndItsThinkingReplacesTheWaitingWave() {
        val stream = AgentStream(listOf(ChatStreamEvent.RunStarted, ChatStreamEvent.Structured(StructuredAssistantMessage.LlmThinking("cutting on the beat"))))
        val vm = viewModel(stream)

        // A blank message is ignored: nothing is shown and no run starts.
        vm.sendMessage("   ")
        assertTrue(vm.messages.value.isEmpty())
        assertTrue(stream.bodies.isEmpty())

        // The user item comes first, then the thinking event's text. The waiting wave is gone,
        // leaving exactly two items.
        vm.sendMessage("faster cuts")
        val messages = vm.messages.value
        assertEquals("faster cuts", (messages[0] as UserItem).text)
        assertEquals("cutting on the beat", (messages[1] as ThinkingItem).body)
        assertEquals(2, messages.size)
        // The run is keyed by the view model's session and carries the user's text.
        assertTrue(stream.bodies.single().contains("\"threadId\":\"${vm.sessionId}\""))
        assertTrue(stream.bodies.single().contains("\"content\":\"faster cuts\""))
    }

    @Test
    fun aRunErrorDropsTheWaveAndMarksTheSessionFailed() {
        // A RunError with a null first value and message "500" leaves only the user's message and
        // sets sessionStartError.
        val vm = viewModel(AgentStream(listOf(ChatStreamEvent.RunError(null, "500"))))
        vm.sendMessage("again")
        assertTrue(vm.messages.value.none { it is LoadingWaveItem })
        assertEquals(1, vm.messages.value.size)
        assertNotNull(vm.uiState.value.sessionStartError)
    }

    @Test
    fun theMaterialsStepIsAskedForOnceAndOnlyAfterTheSegmentsAreIn() {
        val stream = AgentStream(listOf(ChatStreamEvent.RunStarted))
        val vm = viewModel(stream)

        // With segments not yet loaded, kicking generation sends nothing.
        vm.kickGenerationIfIdle()
        assertTrue(stream.bodies.isEmpty())

        // Once segments are a success, even an empty list, the first kick sends one continue
        // message. The second kick sends none, so exactly one body is recorded.
        vm.mutableUiState.update { it.copy(segments = SuccessState(emptyList())) }
        vm.kickGenerationIfIdle()
        vm.kickGenerationIfIdle()
        assertTrue(stream.bodies.single().contains("\"content\":\"continue\""))
    }
}
