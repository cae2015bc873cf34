/*
 * Stand-in for Markwon's core plugin and props (io.noties.markwon.core): the spans of plain
 * markdown (emphasis, headings, links, code, quotes, lists) from the theme.
 */
package io.noties.markwon.core

import android.graphics.Typeface
import android.text.style.BackgroundColorSpan
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.QuoteSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.Prop
import io.noties.markwon.SpanFactory
import io.noties.markwon.core.spans.CustomTypefaceSpan
import io.noties.markwon.core.spans.EmphasisSpan
import io.noties.markwon.core.spans.LinkSpan
import io.noties.markwon.core.spans.StrongEmphasisSpan
import org.commonmark.node.BlockQuote
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Heading
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.StrongEmphasis

object CoreProps {
    enum class ListItemType { BULLET, ORDERED }

    @JvmField val HEADING_LEVEL = Prop<Int>("heading-level")
    @JvmField val LINK_DESTINATION = Prop<String>("link-destination")
    @JvmField val LIST_ITEM_TYPE = Prop<ListItemType>("list-item-type")
    @JvmField val ORDERED_LIST_ITEM_NUMBER = Prop<Int>("ordered-list-item-number")
}

class CorePlugin private constructor() : AbstractMarkwonPlugin() {
    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        builder.setFactory(StrongEmphasis::class.java, SpanFactory { _, _ -> StrongEmphasisSpan() })
        builder.setFactory(Emphasis::class.java, SpanFactory { _, _ -> EmphasisSpan() })
        builder.setFactory(Heading::class.java, SpanFactory { configuration, props ->
            val theme = configuration.theme()
            arrayOf(
                RelativeSizeSpan(theme.headingMultiplier(CoreProps.HEADING_LEVEL.get(props) ?: 1)),
                theme.headingTypeface?.let { CustomTypefaceSpan.create(it) } ?: StyleSpan(Typeface.BOLD),
            )
        })
        builder.setFactory(Link::class.java, SpanFactory { configuration, props ->
            LinkSpan(configuration.theme(), CoreProps.LINK_DESTINATION.get(props).orEmpty(), configuration.linkResolver())
        })
        builder.setFactory(Code::class.java, SpanFactory { configuration, _ ->
            code(configuration.theme().codeTextColor, configuration.theme().codeBackgroundColor)
        })
        val codeBlock = SpanFactory { configuration, _ ->
            code(configuration.theme().codeBlockTextColor, configuration.theme().codeBlockBackgroundColor)
        }
        builder.setFactory(FencedCodeBlock::class.java, codeBlock)
        builder.setFactory(IndentedCodeBlock::class.java, codeBlock)
        builder.setFactory(BlockQuote::class.java, SpanFactory { configuration, _ ->
            val theme = configuration.theme()
            QuoteSpan(theme.blockQuoteColor, theme.blockQuoteWidth, theme.blockMargin / 2)
        })
        builder.setFactory(ListItem::class.java, SpanFactory { configuration, props ->
            val theme = configuration.theme()
            if (CoreProps.LIST_ITEM_TYPE.get(props) == CoreProps.ListItemType.ORDERED) {
                LeadingMarginSpan.Standard(theme.blockMargin / 2)
            } else {
                // When the theme's list item colour is 0, the bullet is grey here, where Markwon
                // draws it in the text colour; Markwon also uses its own list item spans rather
                // than the platform's BulletSpan.
                BulletSpan(theme.blockMargin / 2, theme.listItemColor.takeIf { it != 0 } ?: 0xFF808080.toInt())
            }
        })
    }

    private fun code(textColor: Int, backgroundColor: Int): Array<Any> = listOfNotNull<Any>(
        TypefaceSpan("monospace"),
        BackgroundColorSpan(backgroundColor),
        textColor.takeIf { it != 0 }?.let { ForegroundColorSpan(it) },
    ).toTypedArray()

    companion object {
        @JvmStatic
        fun create() = CorePlugin()
    }
}
