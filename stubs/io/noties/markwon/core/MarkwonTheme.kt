/*
 * Stand-in for Markwon's theme (io.noties.markwon.core.MarkwonTheme): the colours, sizes and
 * typeface the stand-in's core spans read, with the setters the fast agent's theme plugin calls.
 */
package io.noties.markwon.core

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface

class MarkwonTheme private constructor(builder: Builder) {
    val linkColor = builder.linkColor
    val blockMargin = builder.blockMargin
    val blockQuoteWidth = builder.blockQuoteWidth
    val blockQuoteColor = builder.blockQuoteColor
    val listItemColor = builder.listItemColor
    val codeTextColor = builder.codeTextColor
    val codeBlockTextColor = builder.codeBlockTextColor
    val codeBackgroundColor = builder.codeBackgroundColor
    val codeBlockBackgroundColor = builder.codeBlockBackgroundColor
    val headingTypeface = builder.headingTypeface
    val headingTextSizeMultipliers = builder.headingTextSizeMultipliers

    /** The text size factor of a heading level (1-6). */
    fun headingMultiplier(level: Int): Float =
        headingTextSizeMultipliers.getOrElse(level.coerceIn(1, 6) - 1) { 1f }

    class Builder internal constructor() {
        internal var linkColor = 0
        internal var blockMargin = 0
        internal var blockQuoteWidth = 0
        internal var blockQuoteColor = 0
        internal var listItemColor = 0
        internal var codeTextColor = 0
        internal var codeBlockTextColor = 0
        internal var codeBackgroundColor = 0
        internal var codeBlockBackgroundColor = 0
        internal var headingTypeface: Typeface? = null
        internal var headingTextSizeMultipliers = floatArrayOf(2f, 1.5f, 1.17f, 1f, .83f, .67f)

        fun linkColor(color: Int) = apply { linkColor = color }
        fun blockMargin(px: Int) = apply { blockMargin = px }
        fun blockQuoteWidth(px: Int) = apply { blockQuoteWidth = px }
        fun blockQuoteColor(color: Int) = apply { blockQuoteColor = color }
        fun listItemColor(color: Int) = apply { listItemColor = color }
        fun codeTextColor(color: Int) = apply { codeTextColor = color }
        fun codeBlockTextColor(color: Int) = apply { codeBlockTextColor = color }
        fun codeBackgroundColor(color: Int) = apply { codeBackgroundColor = color }
        fun codeBlockBackgroundColor(color: Int) = apply { codeBlockBackgroundColor = color }
        fun headingTypeface(typeface: Typeface) = apply { headingTypeface = typeface }
        fun headingTextSizeMultipliers(multipliers: FloatArray) = apply {
            require(multipliers.size == 6) { "Heading text size multipliers must hold 6 values" }
            headingTextSizeMultipliers = multipliers
        }

        fun build() = MarkwonTheme(this)
    }

    companion object {
        @JvmStatic
        fun builderWithDefaults(context: Context): Builder {
            val density = context.resources.displayMetrics.density
            fun dp(value: Int) = (value * density + .5f).toInt()
            return Builder().apply {
                blockMargin = dp(24)
                blockQuoteWidth = dp(4)
                // A fixed light grey, where Markwon leaves this 0 and paints quotes in the text
                // colour at low alpha.
                blockQuoteColor = Color.LTGRAY
                // A fixed translucent black, where Markwon leaves code backgrounds 0 and derives
                // them from the text colour at low alpha.
                codeBackgroundColor = Color.argb(25, 0, 0, 0)
                codeBlockBackgroundColor = Color.argb(25, 0, 0, 0)
            }
        }
    }
}
