package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.graphics.Typeface
import com.jalderel.ai.R

/**
 * Pushes app colors, spacing, heading scales and the optional typeface into the markdown theme.
 */
internal class MarkdownThemePlugin(
    val context: Context,
    val headingScales: FloatArray,
    val typeface: android.graphics.Typeface?,
) : p9.a_2() {
    override fun d(registry: n1.p_2) = Unit

    override fun e(builder: p9.c_2) {
        builder.d = a3.a_2(18)
    }

    override fun g(builder: p9.d_2) {
        // Without a typeface, this plugin registers neither the typeface nor the bold span
        // factory.
        val theTypeface = typeface ?: return
        builder.b(lb.w_2::class.java, TypefaceSpanFactory(theTypeface))
        builder.b(lb.g_2::class.java, BoldStyleSpanFactory())
    }

    override fun h(builder: q9.e_2) {
        builder.a = e0.a_2.getColor(context, R.color.fast_primary_blue_soft)
        builder.b = context.resources.getDimensionPixelSize(R.dimen.fast_space_md)
        builder.d = e0.a_2.getColor(context, R.color.fast_outline_high)
        builder.c =
            context.resources.getDimensionPixelSize(R.dimen.fast_outline_width)
        builder.g = e0.a_2.getColor(context, R.color.fast_white_100)
        builder.i =
            e0.a_2.getColor(context, R.color.fast_agent_markdown_code_surface)
        builder.h = e0.a_2.getColor(context, R.color.fast_white_100)
        builder.j =
            e0.a_2.getColor(context, R.color.fast_agent_markdown_code_surface)
        // Assigns the caller's array itself, not a copy.
        builder.n = headingScales
        builder.e = e0.a_2.getColor(context, R.color.fast_white_48)
        // Set only when a font loaded, so a null typeface leaves the builder's existing value.
        typeface?.let { builder.m = it }
    }
}
