/*
 * A Markwon span factory that returns a new italic StyleSpan on each call, ignoring configuration
 * and props.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.graphics.Typeface
import android.text.style.StyleSpan
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory

class ItalicStyleSpanFactory : SpanFactory {
    override fun getSpans(
        configuration: MarkwonConfiguration,
        props: RenderProps,
    ): Any = StyleSpan(Typeface.ITALIC)
}
