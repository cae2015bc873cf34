/*
 * Markwon plugin that sets markdown colors, spacing and heading sizes from app resources. When a
 * typeface is given, it is also applied to bold text and headings. The factory installs this
 * plugin last, so its theme settings apply after those of the other plugins.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.jalderel.ai.R
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.LinkResolverDef
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonPlugin
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.core.MarkwonTheme
import org.commonmark.node.Heading
import org.commonmark.node.StrongEmphasis

internal class MarkdownThemePlugin(
    val context: Context,
    val headingScales: FloatArray,
    val typeface: android.graphics.Typeface?,
) : AbstractMarkwonPlugin() {
    /**
     * Declares no dependency on other plugins.
     */
    override fun configure(registry: MarkwonPlugin.Registry) = Unit

    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
        builder.linkResolver(LinkResolverDef())
    }

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        // Without a typeface no extra span factories are added; appended factories run alongside
        // the ones already registered for the node.
        val theTypeface = typeface ?: return
        builder.appendFactory(StrongEmphasis::class.java, TypefaceSpanFactory(theTypeface))
        builder.appendFactory(Heading::class.java, BoldStyleSpanFactory())
    }

    override fun configureTheme(builder: MarkwonTheme.Builder) {
        builder.linkColor(ContextCompat.getColor(context, R.color.fast_primary_blue_soft))
        builder.blockMargin(context.resources.getDimensionPixelSize(R.dimen.fast_space_md))
        builder.blockQuoteColor(ContextCompat.getColor(context, R.color.fast_outline_high))
        builder.blockQuoteWidth(
            context.resources.getDimensionPixelSize(R.dimen.fast_outline_width))
        builder.codeTextColor(ContextCompat.getColor(context, R.color.fast_white_100))
        builder.codeBackgroundColor(
            ContextCompat.getColor(context, R.color.fast_agent_markdown_code_surface))
        builder.codeBlockTextColor(ContextCompat.getColor(context, R.color.fast_white_100))
        builder.codeBlockBackgroundColor(
            ContextCompat.getColor(context, R.color.fast_agent_markdown_code_surface))
        // Expects the six-entry array supplied by the factory.
        builder.headingTextSizeMultipliers(headingScales)
        builder.listItemColor(ContextCompat.getColor(context, R.color.fast_white_48))
        // A null typeface leaves the theme's default heading typeface.
        typeface?.let { builder.headingTypeface(it) }
    }
}
