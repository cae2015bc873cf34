/*
 * Checks PromptEnhanceReducer's transitions: start, then streamed appends, then complete, cancel
 * or fail. The prompt is a PromptDocument made of text nodes.
 */
package com.jalderel.ai.spec.fast.prompt

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PromptEnhanceReducerTest {
    private val original = PromptDocument(listOf(PromptNode.Text("a dance video")))

    @Test
    fun completeReplacesTheDocumentWhileCancelAndFailRollBack() {
        // The two appends concatenate into "A neon dance video", which complete puts in place of
        // the original text.
        val streaming = PromptEnhanceReducer.append(
            PromptEnhanceReducer.append(PromptEnhanceReducer.start(original), "A neon "),
            "dance video",
        )
        assertEquals(
            PromptDocument(listOf(PromptNode.Text("A neon dance video"))),
            PromptEnhanceReducer.complete(streaming)?.document,
        )
        // Both cancel and fail return the document captured at start.
        assertEquals(original, PromptEnhanceReducer.cancel(streaming).document)
        assertEquals(original, PromptEnhanceReducer.fail(streaming, "boom").document)
        // Completing with nothing appended yields null, not an empty document.
        assertNull(PromptEnhanceReducer.complete(PromptEnhanceReducer.start(original)))
    }

    @Test(expected = IllegalArgumentException::class)
    fun blankPromptCannotStart() {
        // A prompt holding only whitespace throws IllegalArgumentException at start.
        PromptEnhanceReducer.start(PromptDocument(listOf(PromptNode.Text("  "))))
    }
}
