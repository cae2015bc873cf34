package com.jalderel.ai.feature.create.fast.agent

import android.graphics.Typeface
import android.text.style.StyleSpan
import markdown.SpanContext
import markdown.SpanFactory
import markdown.SpanScope

/**
 * Creates a new italic StyleSpan per call; context and scope are ignored.
 */
class ItalicStyleSpanFactory : SpanFactory {
    override fun createSpan(
        spanContext: SpanContext,
        spanScope: SpanScope,
    ): Any = StyleSpan(Typeface.ITALIC)
}
