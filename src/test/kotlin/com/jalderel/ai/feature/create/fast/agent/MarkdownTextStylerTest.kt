/*
 * Renders agent markdown through MarkdownTextStyler into a TextView and reads back the Markwon and
 * platform spans. It checks the plain text and the span ranges for bold, italic, strikethrough, a
 * link and a two-item list with a task item. A second test checks that getRenderer hands out one
 * cached renderer per FastAgentMarkdownAppearance.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.StrikethroughSpan
import android.text.style.URLSpan
import android.widget.TextView
import io.noties.markwon.core.spans.EmphasisSpan
import io.noties.markwon.core.spans.StrongEmphasisSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Agent markdown rendered into the chat's text spans. */
@RunWith(RobolectricTestRunner::class)
class MarkdownTextStylerTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Returns the text covered by each span of the given type, in the order getSpans yields them.
     */
    private fun Spanned.spanned(type: Class<*>): List<String> =
        getSpans(0, length, type).map { subSequence(getSpanStart(it), getSpanEnd(it)).toString() }

    @Test
    fun agentMessageShowsItsMarkdownAsStyledText() {
        val view = TextView(context)
        MarkdownTextStyler.getRenderer(context, FastAgentMarkdownAppearance.MESSAGE)
            .renderMarkdown(view, "Use **bold** and *soft* ~~old~~ [docs](https://example.org)\n\n- one\n- [x] two")

        val text = view.text as Spanned
        assertEquals("Use bold and soft old docs\none\n\u2611 two", text.toString())
        assertEquals(listOf("bold"), text.spanned(StrongEmphasisSpan::class.java))
        assertEquals(listOf("soft"), text.spanned(EmphasisSpan::class.java))
        assertEquals(listOf("old"), text.spanned(StrikethroughSpan::class.java))
        assertEquals("https://example.org", text.getSpans(0, text.length, URLSpan::class.java).single().url)
        // Both list items, the plain one and the task item, carry a BulletSpan.
        assertEquals(2, text.getSpans(0, text.length, BulletSpan::class.java).size)
    }

    @Test
    fun eachAppearanceKeepsOneRenderer() {
        val message = MarkdownTextStyler.getRenderer(context, FastAgentMarkdownAppearance.MESSAGE)
        assertSame(message, MarkdownTextStyler.getRenderer(context, FastAgentMarkdownAppearance.MESSAGE))
        // Different appearances give different renderer instances, compared by reference.
        assertEquals(false, message === MarkdownTextStyler.getRenderer(context, FastAgentMarkdownAppearance.USER))
    }
}
