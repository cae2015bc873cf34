/*
 * Stand-in for the Markwon markdown library (io.noties.markwon), which no registry here serves:
 * only the members the fast agent's markdown files call. Parsing is org.commonmark's; this file
 * walks the parsed nodes into Android spans from the plugins' span factories and theme.
 */
package io.noties.markwon

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView
import io.noties.markwon.core.CorePlugin
import io.noties.markwon.core.CoreProps
import io.noties.markwon.core.MarkwonTheme
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak
import org.commonmark.parser.Parser

class Markwon private constructor(
    private val bufferType: TextView.BufferType,
    private val parser: Parser,
    private val configuration: MarkwonConfiguration,
    private val plugins: List<MarkwonPlugin>,
) {
    fun parse(input: String): Node =
        parser.parse(plugins.fold(input) { markdown, plugin -> plugin.processMarkdown(markdown) })

    fun render(node: Node): Spanned {
        val visitor = SpanVisitor(configuration)
        node.accept(visitor)
        // Blocks end with a line break; the last one is not shown.
        val out = visitor.builder
        while (out.isNotEmpty() && out[out.length - 1] == '\n') out.delete(out.length - 1, out.length)
        return out
    }

    fun toMarkdown(input: String): Spanned = render(parse(input))

    fun setMarkdown(textView: TextView, markdown: String) = setParsedMarkdown(textView, toMarkdown(markdown))

    fun setParsedMarkdown(textView: TextView, markdown: Spanned) {
        plugins.forEach { it.beforeSetText(textView, markdown) }
        // Markwon also calls each plugin's afterSetText once the text is set; this stub has no
        // such step.
        textView.setText(markdown, bufferType)
    }

    class Builder internal constructor(private val context: Context) {
        private val plugins = ArrayList<MarkwonPlugin>()
        private var bufferType = TextView.BufferType.SPANNABLE

        fun usePlugin(plugin: MarkwonPlugin): Builder = apply { plugins.add(plugin) }

        fun bufferType(type: TextView.BufferType): Builder = apply { bufferType = type }

        fun build(): Markwon {
            check(plugins.isNotEmpty()) { "No plugins were added to this builder. Use #usePlugin method to add them" }
            // The core plugin goes first, so later plugins can change what it set up.
            val ordered = plugins.filter { it is CorePlugin } + plugins.filterNot { it is CorePlugin }
            val registry = object : MarkwonPlugin.Registry {
                // This returns the first added plugin of the class but does not configure it
                // first, whereas Markwon's registry configures a required plugin before the one
                // that requires it.
                override fun <P : MarkwonPlugin> require(plugin: Class<P>): P =
                    plugin.cast(ordered.first { plugin.isInstance(it) })
            }
            val parserBuilder = Parser.builder()
            val theme = MarkwonTheme.builderWithDefaults(context)
            val configuration = MarkwonConfiguration.Builder()
            val spans = MarkwonSpansFactory.Builder()
            for (plugin in ordered) {
                plugin.configure(registry)
                plugin.configureParser(parserBuilder)
                plugin.configureTheme(theme)
                plugin.configureConfiguration(configuration)
                plugin.configureSpansFactory(spans)
            }
            return Markwon(bufferType, parserBuilder.build(), configuration.build(theme.build(), spans.build()), ordered)
        }
    }

    companion object {
        /**
         * Unlike Markwon, whose builder(context) already holds the core plugin, this builder
         * starts empty, so callers must add CorePlugin themselves or the check in build throws.
         */
        @JvmStatic
        fun builder(context: Context): Builder = Builder(context)
    }
}

/** Writes each node's text and sets the spans its node type's factories give. */
private class SpanVisitor(private val configuration: MarkwonConfiguration) : AbstractVisitor() {
    val builder = SpannableStringBuilder()
    private val props = RenderProps()
    private var listDepth = 0

    private fun spanned(node: Node, block: Boolean = false, write: () -> Unit) {
        val start = builder.length
        write()
        val factory = configuration.spansFactory().get(node.javaClass)
        if (factory != null && builder.length > start) {
            val spans = factory.getSpans(configuration, props)
            val list = if (spans is Array<*>) spans.toList() else listOf(spans)
            list.filterNotNull().forEach { builder.setSpan(it, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        }
        if (block && (builder.isEmpty() || builder[builder.length - 1] != '\n')) builder.append('\n')
    }

    override fun visitChildren(parent: Node) {
        var child = parent.firstChild
        while (child != null) {
            val next = child.next
            if (child !is Text && child !is SoftLineBreak && child !is HardLineBreak && child !is Paragraph &&
                child !is Heading && child !is ListItem && child !is BulletList && child !is OrderedList &&
                child !is BlockQuote && child !is FencedCodeBlock && child !is IndentedCodeBlock && child !is ThematicBreak
            ) {
                if (child is Link) CoreProps.LINK_DESTINATION.set(props, child.destination)
                spanned(child) { child.accept(this) }
            } else {
                child.accept(this)
            }
            child = next
        }
    }

    override fun visit(text: Text) { builder.append(text.literal) }
    override fun visit(code: Code) { builder.append(code.literal) }
    override fun visit(softLineBreak: SoftLineBreak) { builder.append(' ') }
    override fun visit(hardLineBreak: HardLineBreak) { builder.append('\n') }
    override fun visit(paragraph: Paragraph) = spanned(paragraph, block = listDepth == 0 || paragraph.next != null) { visitChildren(paragraph) }
    override fun visit(heading: Heading) {
        CoreProps.HEADING_LEVEL.set(props, heading.level)
        spanned(heading, block = true) { visitChildren(heading) }
    }
    override fun visit(blockQuote: BlockQuote) = spanned(blockQuote, block = true) { visitChildren(blockQuote) }
    override fun visit(fencedCodeBlock: FencedCodeBlock) =
        spanned(fencedCodeBlock, block = true) { builder.append(fencedCodeBlock.literal.trimEnd('\n')) }
    override fun visit(indentedCodeBlock: IndentedCodeBlock) =
        spanned(indentedCodeBlock, block = true) { builder.append(indentedCodeBlock.literal.trimEnd('\n')) }
    override fun visit(thematicBreak: ThematicBreak) = spanned(thematicBreak, block = true) { builder.append('\u00a0') }
    override fun visit(bulletList: BulletList) = list(bulletList)
    override fun visit(orderedList: OrderedList) = list(orderedList)

    private fun list(list: Node) {
        listDepth++
        var number = (list as? OrderedList)?.markerStartNumber ?: 1
        var item = list.firstChild
        while (item != null) {
            CoreProps.LIST_ITEM_TYPE.set(props, if (list is OrderedList) CoreProps.ListItemType.ORDERED else CoreProps.ListItemType.BULLET)
            CoreProps.ORDERED_LIST_ITEM_NUMBER.set(props, number++)
            spanned(item, block = true) {
                // The number goes into the text itself; Markwon writes no marker characters and
                // draws the number from its ordered list item span in the margin.
                if (list is OrderedList) builder.append("${number - 1}.\u00a0")
                visitChildren(item!!)
            }
            item = item.next
        }
        listDepth--
    }
}
