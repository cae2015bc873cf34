/*
 * A Markwon span factory that wraps the given typeface in a CustomTypefaceSpan on each call, so
 * matched text renders in that typeface whatever the configuration or props.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.graphics.Typeface
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory
import io.noties.markwon.core.spans.CustomTypefaceSpan

class TypefaceSpanFactory(
    val typeface: Typeface,
) : SpanFactory {
    override fun getSpans(
        configuration: MarkwonConfiguration,
        props: RenderProps,
    ): Any = CustomTypefaceSpan.create(typeface)
}
