/*
 * Stand-in for Markwon's core spans (io.noties.markwon.core.spans): bold and italic runs, a
 * typeface run and a themed link, each one span type so callers can find them in the text.
 */
package io.noties.markwon.core.spans

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.text.style.URLSpan
import android.view.View
import io.noties.markwon.LinkResolver
import io.noties.markwon.core.MarkwonTheme

class StrongEmphasisSpan : MetricAffectingSpan() {
    override fun updateMeasureState(paint: TextPaint) { paint.isFakeBoldText = true }
    override fun updateDrawState(paint: TextPaint) { paint.isFakeBoldText = true }
}

class EmphasisSpan : MetricAffectingSpan() {
    override fun updateMeasureState(paint: TextPaint) { paint.textSkewX = -0.25f }
    override fun updateDrawState(paint: TextPaint) { paint.textSkewX = -0.25f }
}

class CustomTypefaceSpan private constructor(private val typeface: Typeface) : MetricAffectingSpan() {
    override fun updateMeasureState(paint: TextPaint) { paint.typeface = typeface }
    override fun updateDrawState(paint: TextPaint) { paint.typeface = typeface }

    companion object {
        @JvmStatic
        fun create(typeface: Typeface) = CustomTypefaceSpan(typeface)
    }
}

/** A link in the theme's link colour (the text's link colour when the theme sets none). */
class LinkSpan(
    private val theme: MarkwonTheme,
    private val link: String,
    private val resolver: LinkResolver,
) : URLSpan(link) {
    override fun onClick(widget: View) = resolver.resolve(widget, link)

    override fun updateDrawState(paint: TextPaint) {
        paint.isUnderlineText = true
        paint.color = if (theme.linkColor != 0) theme.linkColor else paint.linkColor
    }
}
