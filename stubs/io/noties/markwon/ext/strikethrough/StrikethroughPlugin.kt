/*
 * Stand-in for Markwon's strikethrough extension (io.noties.markwon.ext.strikethrough): `~~text~~`
 * parsed by a commonmark delimiter processor and drawn struck through.
 */
package io.noties.markwon.ext.strikethrough

import android.text.style.StrikethroughSpan
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.SpanFactory
import org.commonmark.node.CustomNode
import org.commonmark.node.Nodes
import org.commonmark.node.SourceSpans
import org.commonmark.parser.Parser
import org.commonmark.parser.delimiter.DelimiterProcessor
import org.commonmark.parser.delimiter.DelimiterRun

/** Text between a pair of `~~`. */
class Strikethrough : CustomNode()

class StrikethroughPlugin private constructor() : AbstractMarkwonPlugin() {
    override fun configureParser(builder: Parser.Builder) {
        builder.customDelimiterProcessor(object : DelimiterProcessor {
            override fun getOpeningCharacter() = '~'
            override fun getClosingCharacter() = '~'
            override fun getMinLength() = 2

            override fun process(openingRun: DelimiterRun, closingRun: DelimiterRun): Int {
                if (openingRun.length() < 2 || closingRun.length() < 2) return 0
                val opener = openingRun.opener
                // The parsed node here is this package's own Strikethrough, unlike Markwon, whose
                // plugin registers commonmark's GFM strikethrough extension and so yields
                // org.commonmark.ext.gfm.strikethrough.Strikethrough nodes.
                val node = Strikethrough()
                val spans = SourceSpans()
                spans.addAllFrom(openingRun.getOpeners(2))
                for (between in Nodes.between(opener, closingRun.closer)) {
                    node.appendChild(between)
                    spans.addAll(between.sourceSpans)
                }
                spans.addAllFrom(closingRun.getClosers(2))
                node.sourceSpans = spans.sourceSpans
                opener.insertAfter(node)
                return 2
            }
        })
    }

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        builder.setFactory(Strikethrough::class.java, SpanFactory { _, _ -> StrikethroughSpan() })
    }

    companion object {
        @JvmStatic
        fun create() = StrikethroughPlugin()
    }
}
