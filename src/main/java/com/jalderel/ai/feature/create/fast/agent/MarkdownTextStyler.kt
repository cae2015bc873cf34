package com.jalderel.ai.feature.create.fast.agent

import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.jalderel.ai.R
import io.noties.markwon.Markwon
import java.io.Serializable

/**
 * Either applies a Markdown renderer and role-based typography to a [TextView],
 * or keeps the expanded state of list items.
 */
class MarkdownTextStyler {
    /**
     * The meaning of both fields depends on the constructor. Renderer methods on an instance built
     * without arguments, or expand methods on a renderer instance, throw ClassCastException.
     */
    val primary: Any
    val secondary: Serializable

    /**
     * Builds an expand-state store keyed by item id, in insertion order.
     */
    constructor() {
        primary = LinkedHashSet<Any>()
        secondary = LinkedHashMap<String, ExpandState>()
    }

    constructor(renderer: Markwon, role: ListRowHolder) {
        primary = renderer
        secondary = role
    }

    fun renderMarkdown(textView: TextView, markdown: String) {
        applyStyle(textView)
        val renderer = primary as Markwon
        renderer.setParsedMarkdown(textView, renderer.toMarkdown(markdown))
    }

    fun applyStyle(textView: TextView) {
        val resources = textView.resources
        // Set first because the appearance resets color and size, and the calls below must
        // override it.
        textView.setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
        val role = secondary as ListRowHolder
        textView.setTextColor(
            ContextCompat.getColor(
                textView.context,
                if (role == ListRowHolder.USER) R.color.fast_white_100 else R.color.fast_white_72
            )
        )
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it twice.
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(
                when (role) {
                    ListRowHolder.USER -> R.dimen.fast_text_body_2_size
                    ListRowHolder.MESSAGE -> R.dimen.fast_text_body_1_size
                    ListRowHolder.THINKING -> R.dimen.fast_text_caption_2_size
                }
            )
        )
        TextViewCompat.setLineHeight(
            textView,
            resources.getDimensionPixelSize(
                when (role) {
                    ListRowHolder.USER -> R.dimen.fast_text_body_2_line_height
                    ListRowHolder.MESSAGE -> R.dimen.fast_text_body_1_line_height
                    ListRowHolder.THINKING -> R.dimen.fast_text_caption_2_line_height
                }
            )
        )
        textView.includeFontPadding = false
        textView.linksClickable = true
        // Without this movement method, link spans in the rendered Markdown do not respond to
        // taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Returns whether the item is expanded; the stored state resets when [defaultExpanded] changes. */
    @Suppress("UNCHECKED_CAST")
    fun isExpanded(itemId: String, defaultExpanded: Boolean): Boolean {
        val states = secondary as LinkedHashMap<String, ExpandState>
        val state = states[itemId]
        // A changed default discards the stored state, e.g. a stored (false, expanded) with
        // default now true becomes (true, true).
        if (state == null || state.defaultExpanded != defaultExpanded) {
            states[itemId] = ExpandState(defaultExpanded, defaultExpanded)
        }
        return states.getValue(itemId).expanded
    }

    /** Flips the expanded state of the item, starting from [defaultExpanded] when none matches. */
    @Suppress("UNCHECKED_CAST")
    fun toggleExpanded(itemId: String, defaultExpanded: Boolean) {
        val states = secondary as LinkedHashMap<String, ExpandState>
        // A stored state whose default differs is ignored, so the toggle starts from the new
        // default and gives !defaultExpanded.
        val state = states[itemId]?.takeIf { it.defaultExpanded == defaultExpanded }
            ?: ExpandState(defaultExpanded, defaultExpanded)
        states[itemId] = ExpandState(state.defaultExpanded, !state.expanded)
    }

    /** Keys of the activity cards whose details are open, in a store built without arguments. */
    @Suppress("UNCHECKED_CAST")
    val expandedKeys: MutableSet<Any>
        get() = primary as LinkedHashSet<Any>

    /** Brings the stored state of [itemId] in line with its streaming flag (a changed flag resets it). */
    fun syncStreaming(itemId: String, streaming: Boolean) {
        isExpanded(itemId, streaming)
    }

    /** Opens the card of [key] when closed and closes it when open. */
    fun toggleExpanded(key: String) {
        if (!expandedKeys.remove(key)) expandedKeys.add(key)
    }

    /** The renderer of a styler built for a presentation. */
    val markwon: Markwon
        get() = primary as Markwon

    companion object {
        /** The cached renderer of [presentation], built on first use. */
        fun getRenderer(context: android.content.Context, presentation: ListRowHolder): MarkdownTextStyler =
            MarkdownRendererFactory().obtainRenderer(context, presentation)

        /**
         * Volatile makes assignments visible across threads; it does not make check-then-assign
         * atomic.
         */
        @Volatile
        var primaryInstance: MarkdownTextStyler? = null

        @Volatile
        var secondaryInstance: MarkdownTextStyler? = null

        @Volatile
        var tertiaryInstance: MarkdownTextStyler? = null

    }
}

/** An item's expanded state, kept with the default it was set under. */
data class ExpandState(val defaultExpanded: Boolean, val expanded: Boolean)
