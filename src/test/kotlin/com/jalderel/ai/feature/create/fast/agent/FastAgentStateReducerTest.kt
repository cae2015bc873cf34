/*
 * Folds events through FastAgentStateReducer.reduce, which maps a FastAgentSessionState and one
 * FastAgentListener event to the next state, starting from a default state. The tests cover the
 * submit, stream and finish cycle, and how a reloaded message snapshot merges with streamed parts.
 * They also cover how a failure from one source marks only its own section, and when
 * PartActionRules lets the user act on a review card.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastAgentFailureKind
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole
import com.jalderel.ai.spec.fast.agent.FastThreadMessages
import com.jalderel.ai.spec.fast.agent.FastUiMessage
import com.jalderel.ai.spec.fast.common.FastRawJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FastAgentStateReducerTest {
    /**
     * An empty JSON object is the raw payload wherever the spec types need one.
     */
    private val raw = FastRawJson("{}")

    /**
     * Applies events left to right from a fresh FastAgentSessionState, so later events see the
     * effects of earlier ones.
     */
    private fun reduce(vararg events: FastAgentListener): FastAgentSessionState =
        events.fold(FastAgentSessionState()) { state, event -> FastAgentStateReducer.reduce(state, event) }

    /**
     * Wraps one part as a streamed patch to assistant message m1 with the given merge mode and
     * sequence; the last flag is false.
     */
    private fun patch(part: FastMessagePart, mode: MergeMode, sequence: Long) =
        StreamPatch(FastAgentMessagePatch("m1", FastMessageRole.ASSISTANT, part, sequence, mode, false))

    /**
     * A loaded snapshot of thread t1 holding one assistant message, m1, with the given parts.
     */
    private fun loaded(vararg parts: FastMessagePart) = MessagesLoaded(
        FastThreadMessages("t1", null, 0, listOf(FastUiMessage("m1", FastMessageRole.ASSISTANT, parts.toList(), null, null, raw)), null, raw),
    )

    @Test
    fun runStreamsPatchesThenFinishes() {
        val opened = reduce(OpenedAgentThread("t1", FastAgentKind.STORYBOARD))
        // Opening a thread puts the messages into LOADING until a snapshot arrives.
        assertEquals(AgentPhase.LOADING, opened.messagesStatus)

        // SubmittedEvent marks a command in flight, and that alone makes the state not ready to
        // send.
        val submitted = FastAgentStateReducer.reduce(opened, SubmittedEvent)
        assertTrue(submitted.commandInFlight)
        assertFalse(submitted.isReadyToSend)

        val streamed = listOf(
            patch(FastMessagePart.Text("p1", "Hel"), MergeMode.APPEND, 4),
            patch(FastMessagePart.Text("p1", "lo"), MergeMode.APPEND, 5),
            patch(FastMessagePart.Reasoning("r1", "think", true), MergeMode.APPEND, 6),
            patch(FastMessagePart.Reasoning("r1", "", false), MergeMode.COMPLETE_STREAM, 7),
        ).fold(submitted) { state, event -> FastAgentStateReducer.reduce(state, event) }
        assertEquals(
            listOf(FastMessagePart.Text("p1", "Hello"), FastMessagePart.Reasoning("r1", "think", false)),
            streamed.messages.single().parts,
        )
        // After the patches the stream is ACTIVE, commandInFlight is cleared, and
        // activeRunAfterSequence equals the last patch's sequence, 7.
        assertEquals(StreamStatus.ACTIVE, streamed.streamStatus)
        assertFalse(streamed.commandInFlight)
        assertEquals(7L, streamed.activeRunAfterSequence)

        // FinishedEvent makes the state ready to send again but keeps activeRunAfterSequence at 7.
        val finished = FastAgentStateReducer.reduce(streamed, FinishedEvent)
        assertTrue(finished.isReadyToSend)
        assertEquals(7L, finished.activeRunAfterSequence)
    }

    @Test
    fun reloadedSnapshotKeepsLongerStreamedText() {
        // REPLACE patches create message m1 with parts p1 and p2 even though no thread was opened.
        val streamed = reduce(
            patch(FastMessagePart.Text("p1", "Hello world"), MergeMode.REPLACE, 1),
            patch(FastMessagePart.Text("p2", "second"), MergeMode.REPLACE, 2),
        )
        // The snapshot's p1 Hello is shorter than the streamed Hello world, so the streamed text
        // is kept, while messagesStatus still becomes READY.
        val shorterText = FastAgentStateReducer.reduce(streamed, loaded(FastMessagePart.Text("p1", "Hello"), FastMessagePart.Text("p2", "second")))
        assertEquals("Hello world", (shorterText.messages.single().parts[0] as FastMessagePart.Text).text)
        assertEquals(AgentPhase.READY, shorterText.messagesStatus)

        // A snapshot with fewer parts than streamed is ignored.
        val fewerParts = FastAgentStateReducer.reduce(streamed, loaded(FastMessagePart.Text("p1", "other")))
        assertEquals(streamed.messages, fewerParts.messages)
    }

    @Test
    fun sourceFailureMarksOnlyItsUnloadedSection() {
        val opened = reduce(OpenedAgentThread("t1", FastAgentKind.STORYBOARD), loaded(FastMessagePart.Text("p1", "hi")))
        // MESSAGES had already loaded, so its failure leaves it READY.
        val failed = FastAgentStateReducer.reduce(opened, SourceFailed(FastAgentSection.MESSAGES, "boom", null))
        assertEquals(AgentPhase.READY, failed.messagesStatus)
        // STATE had not loaded, so it turns ERROR and its text becomes errorMessage. ASSETS, also
        // unloaded, stays LOADING, and a CONNECTION kind does not change a CONNECTED status.
        val stateFailed = FastAgentStateReducer.reduce(failed, SourceFailed(FastAgentSection.STATE, "down", FastAgentFailureKind.CONNECTION))
        assertEquals(AgentPhase.ERROR, stateFailed.stateStatus)
        assertEquals(AgentPhase.LOADING, stateFailed.assetsStatus)
        assertEquals(ConnectionState.CONNECTED, stateFailed.connectionStatus)
        assertEquals("down", stateFailed.errorMessage)

        // From RECONNECTING, a CONNECTION failure turns the connection status to ERROR, whereas an
        // HTTP failure leaves it RECONNECTING.
        val reconnecting = opened.copy(connectionStatus = ConnectionState.RECONNECTING)
        val lost = FastAgentStateReducer.reduce(reconnecting, SourceFailed(FastAgentSection.ASSETS, "x", FastAgentFailureKind.CONNECTION))
        assertEquals(ConnectionState.ERROR, lost.connectionStatus)
        val httpError = FastAgentStateReducer.reduce(reconnecting, SourceFailed(FastAgentSection.ASSETS, "x", FastAgentFailureKind.HTTP))
        assertEquals(ConnectionState.RECONNECTING, httpError.connectionStatus)
    }

    @Test
    fun reviewCardActsOnlyOnLatestUnlockedIdleState() {
        // A review part aimed at target, offering the single action approve.
        val review = FastMessagePart.Review("rv", "Check", null, "target", false, listOf("approve"))
        // After the card loads in m1 and the run finishes, the state is idle, so the card can be
        // acted on.
        val state = reduce(OpenedAgentThread("t1", FastAgentKind.STORYBOARD), loaded(review), FinishedEvent)
        assertTrue(PartActionRules.canActOnPart(state, "m1", review))
        assertTrue(state.isPartAwaitingAction("m1", review))
        // m0 is not the id of the loaded message, so the action is refused.
        assertFalse(PartActionRules.canActOnPart(state, "m0", review))
        // Each following case changes one condition and is refused: the target is locked, a
        // command is submitted, a status is already set (the spaced " Approved " still counts), or
        // the connection is reconnecting.
        assertFalse(PartActionRules.canActOnPart(FastAgentStateReducer.reduce(state, TargetLocked("target", true)), "m1", review))
        assertFalse(PartActionRules.canActOnPart(FastAgentStateReducer.reduce(state, SubmittedEvent), "m1", review))
        assertFalse(PartActionRules.canActOnPart(state, "m1", review.copy(status = " Approved ")))
        assertFalse(PartActionRules.canActOnPart(state.copy(connectionStatus = ConnectionState.RECONNECTING), "m1", review))
    }
}
