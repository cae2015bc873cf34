package com.jalderel.ai.adapter.agent.mock

import com.jalderel.ai.spec.agent.StepMessage
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MockAgentStreamAdapterTest {
    @Test
    fun replaysTheWholeRunAndStopsAfterTheSummary() = runBlocking {
        val messages = MockAgentStreamAdapter().stream().toList()

        assertEquals("9:16", messages.first().mvParams?.aspectRatio)
        // The plan step is announced as running and then closed under the same id.
        val planStatuses = messages.flatMap { it.steps.orEmpty() }.filter { it.base.id == "step-plan-1" }.map { it.base.status }
        assertEquals(listOf("running", "success"), planStatuses)
        assertEquals(listOf("success", "success", "success"), messages[4].sceneImagesDict!!.values.map { it.taskStatus })
        // Only the last message stops the run, and it carries the share page.
        assertEquals(listOf(messages.last()), messages.filter { it.isStop == true })
        assertTrue(messages.last().steps!!.single() is StepMessage.SummaryPageStep)
    }
}
