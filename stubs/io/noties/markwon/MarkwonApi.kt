/*
 * Stand-in for the Markwon markdown library (io.noties.markwon): plugin, configuration, span
 * factory and render-property types, with only the members the fast agent's files and the
 * stand-in's own renderer (Markwon.kt) call.
 */
package io.noties.markwon

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.view.View
import android.widget.TextView
import io.noties.markwon.core.MarkwonTheme
import org.commonmark.node.Node
import org.commonmark.parser.Parser

/** Makes the span (or an array of spans) for one rendered node. */
fun interface SpanFactory {
    fun getSpans(configuration: MarkwonConfiguration, props: RenderProps): Any?
}

/** A typed key of [RenderProps]. */
class Prop<T>(val name: String) {
    fun get(props: RenderProps): T? = props.get(this)
    fun set(props: RenderProps, value: T?) = props.set(this, value)
}

/** Values the renderer records for the node whose spans are being made. */
class RenderProps {
    private val values = HashMap<Prop<*>, Any?>()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(prop: Prop<T>): T? = values[prop] as T?
    fun <T> set(prop: Prop<T>, value: T?) { values[prop] = value }
}

/** Opens a tapped link. */
fun interface LinkResolver {
    fun resolve(view: View, link: String)
}

/** Opens the link with the app that handles it; a link no app takes is ignored. */
class LinkResolverDef : LinkResolver {
    override fun resolve(view: View, link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("com.android.browser.application_id", view.context.packageName)
        try {
            view.context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
        }
    }
}

class MarkwonConfiguration private constructor(
    private val theme: MarkwonTheme,
    private val spansFactory: MarkwonSpansFactory,
    private val linkResolver: LinkResolver,
) {
    fun theme(): MarkwonTheme = theme
    fun spansFactory(): MarkwonSpansFactory = spansFactory
    fun linkResolver(): LinkResolver = linkResolver

    class Builder {
        private var linkResolver: LinkResolver? = null

        fun linkResolver(resolver: LinkResolver): Builder = apply { linkResolver = resolver }

        internal fun build(theme: MarkwonTheme, spansFactory: MarkwonSpansFactory) =
            MarkwonConfiguration(theme, spansFactory, linkResolver ?: LinkResolverDef())
    }
}

/** Span factories by node type; appended factories add their spans to the earlier ones'. */
class MarkwonSpansFactory private constructor(private val factories: Map<Class<out Node>, SpanFactory>) {
    fun <N : Node> get(node: Class<N>): SpanFactory? = factories[node]

    class Builder {
        private val factories = LinkedHashMap<Class<out Node>, SpanFactory>()

        fun <N : Node> setFactory(node: Class<N>, factory: SpanFactory?): Builder = apply {
            if (factory == null) factories.remove(node) else factories[node] = factory
        }

        fun <N : Node> appendFactory(node: Class<N>, factory: SpanFactory): Builder = apply {
            val existing = factories[node]
            factories[node] = if (existing == null) factory else SpanFactory { configuration, props ->
                listOf(existing, factory).flatMap { one ->
                    when (val spans = one.getSpans(configuration, props)) {
                        null -> emptyList()
                        is Array<*> -> spans.toList()
                        else -> listOf(spans)
                    }
                }.toTypedArray()
            }
        }

        fun <N : Node> getFactory(node: Class<N>): SpanFactory? = factories[node]

        internal fun build() = MarkwonSpansFactory(LinkedHashMap(factories))
    }
}

interface MarkwonPlugin {
    /** Gives a plugin the other plugins it depends on. */
    interface Registry {
        fun <P : MarkwonPlugin> require(plugin: Class<P>): P
    }

    fun configure(registry: Registry)
    fun configureParser(builder: Parser.Builder)
    fun configureTheme(builder: MarkwonTheme.Builder)
    fun configureConfiguration(builder: MarkwonConfiguration.Builder)
    fun configureSpansFactory(builder: MarkwonSpansFactory.Builder)
    fun processMarkdown(markdown: String): String
    fun beforeSetText(textView: TextView, markdown: Spanned)
}

/** A plugin that changes nothing until a method is overridden. */
abstract class AbstractMarkwonPlugin : MarkwonPlugin {
    override fun configure(registry: MarkwonPlugin.Registry) {}
    override fun configureParser(builder: Parser.Builder) {}
    override fun configureTheme(builder: MarkwonTheme.Builder) {}
    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {}
    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {}
    override fun processMarkdown(markdown: String): String = markdown
    override fun beforeSetText(textView: TextView, markdown: Spanned) {}
}
