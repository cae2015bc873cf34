package com.jalderel.ai.feature.create.fast.agent

import android.graphics.Typeface
import markdown.SpanContext
import markdown.SpanFactory
import markdown.SpanScope
import spans.CustomTypefaceSpan

/**
 * Every span uses the same typeface; context and scope are ignored.
 */
class TypefaceSpanFactory(
    val typeface: Typeface,
) : SpanFactory {
    override fun createSpan(
        spanContext: SpanContext,
        spanScope: SpanScope,
    ): Any = CustomTypefaceSpan(typeface)
}
