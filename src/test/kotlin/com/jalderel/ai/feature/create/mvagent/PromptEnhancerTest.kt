/*
 * Checks how PromptEnhancer turns a streamed enhancement answer into a result. A scripted
 * FastPromptEnhancementService emits fixed text deltas. Each test calls enhance on a one-node
 * document and checks the returned outcome and the states sent to the callback.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementEvent
import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementRequest
import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementService
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.prompt.PromptEnhanceState
import com.jalderel.ai.spec.fast.prompt.PromptNode
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PromptEnhancerTest {
    private val original = PromptDocument(listOf(PromptNode.Text("rain at night")))

    /**
     * Builds an enhancer whose service ignores the request and emits one TextDelta per argument,
     * in order. For example, the deltas "Neon " and "rain" join to "Neon rain".
     */
    private fun enhancer(vararg deltas: String) = PromptEnhancer(object : FastPromptEnhancementService {
        override fun enhance(request: FastPromptEnhancementRequest) = flowOf(*deltas.map { FastPromptEnhancementEvent.TextDelta(it) }.toTypedArray())
    })

    @Test
    fun streamedDeltasReplaceThePromptWhenTheStreamEnds() = runBlocking {
        val states = mutableListOf<PromptEnhanceState>()
        val result = enhancer("Neon ", "rain").enhance(original, "improve", "mv", states::add)
        assertEquals(PromptEnhanceSucceeded(PromptDocument(listOf(PromptNode.Text("Neon rain")))), result)
        // The callback first sees Streaming and last sees Idle holding the joined text, so
        // progress is reported before the final document.
        assertTrue(states.first() is PromptEnhanceState.Streaming)
        assertEquals(PromptEnhanceState.Idle(PromptDocument(listOf(PromptNode.Text("Neon rain")))), states.last())
    }

    @Test
    fun aBlankAnswerKeepsTheOriginalPrompt() = runBlocking {
        val result = enhancer("  ").enhance(original, "improve", "mv") {}
        assertEquals(Cancelled(original), result)
    }
}
