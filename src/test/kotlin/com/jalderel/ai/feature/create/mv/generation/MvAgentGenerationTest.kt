/*
 * Drives MvAgentGenerationViewModel directly on Robolectric. A ChatStreamService proxy replays
 * queued event lists, one list per streamSession call, and records each request body as text.
 * Network changes go through a real NetworkMonitor: the tests update its connectionStateStore,
 * then idle the main looper so the view model's collectors run. The tests cover how stream chunks
 * become chat bubbles, the retry after a disconnect, the reconnect card, the fullscreen player
 * dialog, the derived stage number and the busy signal while a run is going.
 */
package com.jalderel.ai.feature.create.mv.generation

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.preview.stages.MvFinalFullscreenPlayerDialogFragment
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.robolectric.Robolectric
import app.chat.items.AssistantStreamMessage
import app.chat.items.LoadingWaveItem
import com.jalderel.ai.spec.agent.ChatStreamEvent
import com.jalderel.ai.spec.agent.ChatStreamService
import com.jalderel.ai.util.session.ProfileSyncer
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.runBlocking
import network.NetworkMonitor
import network.NetworkConnectionState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.lifecycle.viewModelScope
import com.jalderel.ai.spec.agent.ModifyStepResourceParams
import com.jalderel.ai.spec.agent.ResourceItem
import kotlinx.coroutines.launch
import app.quadavik.ui.ClipSelectionState
import com.jalderel.ai.spec.ai.MvFinalVideo
import com.jalderel.ai.spec.ai.VideoClip
import com.jalderel.ai.spec.ai.VideoClipStatus
import kotlinx.coroutines.flow.update
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MvAgentGenerationTest {
    /** Services the stream path never calls. */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
            throw UnsupportedOperationException(m.name)
        } as T

    /**
     * Every streamSession request body, decoded from the ByteArray passed as argument 1, in call
     * order; tests count and parse these.
     */
    private val bodies = mutableListOf<String>()
    /**
     * Event lists are used front first, one per streamSession call; a call with none queued fails
     * in removeFirst with NoSuchElementException.
     */
    private val runs = ArrayDeque<List<ChatStreamEvent>>()
    private val chat = Proxy.newProxyInstance(ChatStreamService::class.java.classLoader, arrayOf(ChatStreamService::class.java)) { _, m, args ->
        check(m.name == "streamSession") { m.name }
        bodies += String(args[1] as ByteArray)
        runs.removeFirst().asFlow()
    } as ChatStreamService
    private val network = NetworkMonitor(RuntimeEnvironment.getApplication())
    /**
     * Only the chat service, the network monitor and the ProfileSyncer are real arguments. Every
     * other dependency is an unused() proxy, so a call into one throws
     * UnsupportedOperationException naming the method.
     */
    private val vm = MvAgentGenerationViewModel(
        unused(), chat, network, unused(), unused(), ProfileSyncer(unused(), unused()), unused(), unused(), unused(),
    )

    @Test
    fun chunksOfOneMessageGrowOneBubbleAndJsonPayloadsAreDropped() {
        // Chunks "Hel" and "lo" share message id m1; the m2 chunks put a JSON object between plain
        // text.
        runs += listOf(
            ChatStreamEvent.RunStarted,
            ChatStreamEvent.TextChunk("m1", "Hel"),
            ChatStreamEvent.TextChunk("m1", "lo"),
            ChatStreamEvent.TextChunk("m2", " "),
            ChatStreamEvent.TextChunk("m2", "{\"step\":1}"),
            ChatStreamEvent.TextChunk("m2", "more"),
            ChatStreamEvent.RunFinished,
        )
        runBlocking { vm.streamSession(buildRunAgentInput("go", "t1", "r1")) }
        val items = vm.chatMessages.value
        // Only one bubble is expected: m1's chunks joined into "Hello" under id "as_m1", and
        // nothing kept from m2.
        assertEquals(listOf(AssistantStreamMessage("as_m1", "m1", "Hello")), items.filterIsInstance<AssistantStreamMessage>())
        // After RunFinished no loading wave remains and hasStreamEnded is set.
        assertTrue(items.none { it is LoadingWaveItem })
        assertTrue(vm.hasStreamEnded)
    }

    @Test
    fun aDisconnectRetriesThePendingRunOnceConnectedAndMarksItDisconnected() {
        // The first run ends with Disconnected and never finishes; the second run, served to the
        // retry, finishes.
        runs += listOf(ChatStreamEvent.RunStarted, ChatStreamEvent.TextChunk("m1", "Hi"), ChatStreamEvent.Disconnected("socket closed"))
        runs += listOf(ChatStreamEvent.RunStarted, ChatStreamEvent.RunFinished)
        val body = buildRunAgentInput("go", "t1", "r1")
        // pendingBytes holds the unanswered request, the one the retry is expected to send again.
        vm.pendingBytes = body
        runBlocking { vm.streamSession(body) }
        // Disconnected leaves isSending true and causes no immediate resend, so only one body is
        // recorded.
        assertTrue(vm.isSending.value)
        assertEquals(1, bodies.size)

        // Reporting CONNECTED and idling the main looper lets the view model's connection watcher
        // run the retry.
        network.connectionStateStore.update(NetworkConnectionState.CONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, bodies.size)
        // The resent body carries state.was_disconnected = true, and its RunFinished clears
        // isSending.
        assertTrue(JSONObject(bodies[1]).getJSONObject("state").getBoolean("was_disconnected"))
        assertFalse(vm.isSending.value)
    }

    @Test
    fun theReconnectCardShowsWhileTheNetworkIsLost() {
        assertFalse(vm.showReconnect.value)
        // showReconnect follows the connection state once the main looper has delivered each
        // change.
        network.connectionStateStore.update(NetworkConnectionState.DISCONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.showReconnect.value)
        network.connectionStateStore.update(NetworkConnectionState.CONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vm.showReconnect.value)
    }

    @Test
    fun fullscreenDialogShowsTheSharedPlayerAndLetsGoOfItOnClose() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The factory returns this test's vm, so the dialog's activity-scoped lookup of
        // MvAgentGenerationViewModel gets the instance that holds the player.
        ViewModelProvider(activity, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = vm as T
        })[MvAgentGenerationViewModel::class.java]
        val player = ExoPlayer.Builder(activity).build()
        vm.player = player
        var dismissed = false
        val dialog = MvFinalFullscreenPlayerDialogFragment().apply { dismissCallback = { dismissed = true } }
        dialog.show(activity.supportFragmentManager, "fullscreen")
        activity.supportFragmentManager.executePendingTransactions()
        val playerView = dialog.requireView().findViewById<PlayerView>(R.id.playerView)
        // The dialog's PlayerView shows the view model's own player, not a second one.
        assertSame(player, playerView.player)

        dialog.requireView().findViewById<View>(R.id.btnClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dismissed)
        // Closing runs dismissCallback and detaches the player from the view; the test releases
        // the player itself because it built it.
        assertNull(playerView.player)
        player.release()
    }

    @Test
    fun theStageNumberIsTheLatestStageWithContentAndAFinalVideoCountsOnlyWithItsUrl() {
        // Idles the main looper before reading, so stageNumber has taken in the latest _uiState
        // update.
        fun reached(): Int { shadowOf(Looper.getMainLooper()).idle(); return vm.stageNumber.value }
        assertEquals(1, reached())
        // A READY clip with a URL raises the stage from the initial 1 to VideoClips' rank.
        vm._uiState.update { it.copy(clips = listOf(VideoClip("c1", "", "https://v/1.mp4", null, 5000, 100, VideoClipStatus.READY))) }
        assertEquals(MvStage.VideoClips.rank(), reached())
        // A final video with an empty URL leaves the stage at VideoClips.
        vm._uiState.update { it.copy(finalVideo = ClipSelectionState.Some(MvFinalVideo("f", "", null, 0, "", ""))) }
        assertEquals(MvStage.VideoClips.rank(), reached())
        // Once it has a URL, the final video raises the stage to FinalVideo's rank.
        vm._uiState.update { it.copy(finalVideo = ClipSelectionState.Some(MvFinalVideo("f", "https://v/f.mp4", null, 0, "", ""))) }
        assertEquals(MvStage.FinalVideo.rank(), reached())
    }

    @Test
    fun aMessageOrEditWhileARunIsGoingOnlySignalsBusy() {
        var busy = 0
        // The collector is launched before the two calls so it counts both busy events.
        vm.viewModelScope.launch { vm.busyEvents.collect { busy++ } }
        // With a run marked as going, a message and a step edit each emit one busy event and
        // nothing else.
        vm.isGenerating = true
        vm.sendUserMessage("again")
        vm.modifyStepResource(ModifyStepResourceParams("storyboard", listOf(ResourceItem(1, "brighter"))))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, busy)
        // Neither call sent a request body or added a chat item.
        assertTrue(bodies.isEmpty() && vm.chatMessages.value.isEmpty())
    }
}
