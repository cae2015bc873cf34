/*
 * Drives the reference edit dialog against a fake generation service. Confirming builds a request
 * that the controller submits and then polls with query until a final status. FakeService records
 * every submitted request and answers each query with the next queued result, so the queue length
 * caps how many polls a test allows. Tests advance Robolectric's main looper clock with idleFor so
 * polling delays pass. The cases are append mode with an extra reference, replace mode with a
 * failing query, and a card without a version.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationOperation
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationRequest
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationService
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationStatus
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The reference edit dialog hands its edit to the controller, which submits and polls it to the end. */
@RunWith(RobolectricTestRunner::class)
class ReferenceEditTest {
    private val context = RuntimeEnvironment.getApplication()

    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    /**
     * removeFirst throws on an empty ArrayDeque, so the controller must stop querying once it sees
     * a final status.
     */
    private class FakeService(val queries: ArrayDeque<Result<FastReferenceGenerationOperation?>>) : FastReferenceGenerationService {
        val submitted = mutableListOf<FastReferenceGenerationRequest>()
        /**
         * Submit always succeeds with a SUBMITTED operation for the request's target and records
         * the request.
         */
        override suspend fun submit(request: FastReferenceGenerationRequest) =
            Result.success(operation(request.targetRefId, FastReferenceGenerationStatus.SUBMITTED)).also { submitted += request }
        override suspend fun query(threadId: String, operationId: String) = queries.removeFirst()
    }

    /**
     * The card's version becomes the request's version, as the first test's assertion of 2 shows;
     * null leads to the no-version failure.
     */
    private fun card(id: String, version: Int?) = FastWorkspaceContentCard(
        identity = FastWorkspaceContentIdentity("asset", id, null, SectionKind.REFERENCE, version = version),
        title = id,
        mediaUrl = "https://example.test/$id.png",
    )

    /**
     * The picker offers the target and a second card "b". Confirm runs GenerateReferenceAction
     * with a fixed thread id.
     */
    private fun editView(target: FastWorkspaceContentCard, controller: FastReferenceEditController): ReferenceEditView =
        ReferenceEditView(context, target.identity.itemId, listOf(target, card("b", 1))).apply {
            onConfirm = GenerateReferenceAction(controller, "thread-1", target.identity.itemId, target)
        }

    @Test
    fun confirmedEditIsSubmittedWithItsExtrasAndPolledUntilItSucceeds() {
        val service = FakeService(ArrayDeque(listOf(
            Result.success(operation("a", FastReferenceGenerationStatus.RUNNING)),
            Result.success(operation("a", FastReferenceGenerationStatus.SUCCEEDED)),
        )))
        val controller = FastReferenceEditController(service, Owner().lifecycleScope)
        val view = editView(card("a", 2), controller)

        // The confirm button stays disabled until the prompt holds text.
        view.confirm()
        assertTrue(service.submitted.isEmpty())
        view.referencePicker.onSelectionChanged(setOf("b"))
        // Surrounding spaces are stripped before sending, per the prompt assertion below.
        view.promptInput.setText("  make it brighter ")
        view.confirm()
        // Runs the launched submit work.
        shadowOf(Looper.getMainLooper()).idle()

        // In append mode the request lists the target first, then the picked references.
        assertEquals(listOf("a", "b"), service.submitted.single().refIds)
        assertEquals("make it brighter", service.submitted.single().prompt)
        assertEquals(2, service.submitted.single().version)
        // The controller counts as mutating from submit until the edit reaches a final state.
        assertTrue(controller.isMutating())
        // Four seconds of fake time let the controller consume both queued answers: RUNNING, then
        // SUCCEEDED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(controller.state.value is FastReferenceSucceeded)
        assertFalse(controller.isMutating())
    }

    @Test
    fun replaceSendsNoExtrasAndAFailedQueryPausesTheEdit() {
        // One failing query is queued, so the first poll fails.
        val service = FakeService(ArrayDeque(listOf(Result.failure(IllegalStateException("offline")))))
        val controller = FastReferenceEditController(service, Owner().lifecycleScope)
        val view = editView(card("a", 1), controller)
        view.referencePicker.onSelectionChanged(setOf("b"))
        // Replace mode is chosen after "b" was picked, yet the request carries no references at
        // all, not even the target.
        ReferenceEditView.selectReplaceMode(view)
        view.promptInput.setText("a new look")
        view.confirm()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

        assertEquals(emptyList<String>(), service.submitted.single().refIds)
        // A failed query pauses the edit rather than failing it, keeping the exception's message.
        val paused = controller.state.value as FastReferencePaused
        assertEquals("offline", paused.message)
    }

    @Test
    fun anEditWithoutVersionFailsWithoutRetryOrSubmit() {
        // No queued answers: any query would throw, so this also shows nothing is polled.
        val service = FakeService(ArrayDeque())
        val controller = FastReferenceEditController(service, Owner().lifecycleScope)
        val view = editView(card("a", null), controller)
        view.promptInput.setText("brighter")
        // The state is read without idling the looper, so the missing version is caught before any
        // submit is sent.
        view.confirm()

        val failed = controller.state.value as WorkspaceFailedState
        assertFalse(failed.canRetry)
        assertTrue(service.submitted.isEmpty())
    }

    companion object {
        /**
         * Builds an operation with id "op-1" and the given target and status; the other fields are
         * fixed or null.
         */
        fun operation(target: String, status: FastReferenceGenerationStatus) = FastReferenceGenerationOperation(
            "op-1", target, emptyList(), 1, status, null, null, null, null, null, null, null, "t0", status.name, FastRawJson("{}"),
        )
    }
}
