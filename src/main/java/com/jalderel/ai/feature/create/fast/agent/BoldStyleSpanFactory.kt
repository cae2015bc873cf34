package com.jalderel.ai.feature.create.fast.agent

import android.graphics.Typeface
import android.text.style.StyleSpan
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory

/**
 * Creates a new bold StyleSpan per call, like ItalicStyleSpanFactory for italics.
 */
class BoldStyleSpanFactory : SpanFactory {
    override fun getSpans(
        configuration: MarkwonConfiguration,
        props: RenderProps,
    ): Any = StyleSpan(Typeface.BOLD)
}
