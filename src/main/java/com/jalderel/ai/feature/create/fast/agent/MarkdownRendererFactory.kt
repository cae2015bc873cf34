package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import coil.Coil
import coil.ImageLoader
import com.jalderel.ai.R
import com.jalderel.ai.feature.auth.AuthStateHolder
import com.jalderel.ai.util.media.MediaCodecAdapter
import java.util.Collections

/**
 * Hands out one lazily built renderer per presentation and caches it on MarkdownTextStyler.
 */
internal class MarkdownRendererFactory {
    fun obtainRenderer(
        context: Context,
        presentation: ListRowHolder,
    ): MarkdownTextStyler {
        // The cached renderers outlive the caller, so they are built from the application context.
        val appContext = context.applicationContext
        return when (presentation) {
            // Reads once without the lock, then again under it, so concurrent callers build at
            // most one instance.
            ListRowHolder.PRIMARY -> MarkdownTextStyler.primaryInstance ?: synchronized(this) {
                MarkdownTextStyler.primaryInstance
                    ?: createRenderer(appContext, presentation).also {
                        MarkdownTextStyler.primaryInstance = it
                    }
            }
            ListRowHolder.SECONDARY -> MarkdownTextStyler.secondaryInstance ?: synchronized(this) {
                MarkdownTextStyler.secondaryInstance
                    ?: createRenderer(appContext, presentation).also {
                        MarkdownTextStyler.secondaryInstance = it
                    }
            }
            ListRowHolder.COMPACT -> MarkdownTextStyler.tertiaryInstance ?: synchronized(this) {
                MarkdownTextStyler.tertiaryInstance
                    ?: createRenderer(appContext, presentation).also {
                        MarkdownTextStyler.tertiaryInstance = it
                    }
            }
        }
    }

    private companion object {
        private fun createRenderer(
            context: Context,
            presentation: ListRowHolder,
        ): MarkdownTextStyler {
            val isCompact = presentation == ListRowHolder.COMPACT

            val googleSansFlex = f0.m_2.a(context, R.font.google_sans_flex_semibold)
            // Both arrays hold six factors. Compact rows get larger factors at every level except
            // the last, where both are 1.0.
            val headingScales = if (isCompact) {
                floatArrayOf(1.5f, 1.35f, 1.2f, 1.1f, 1.05f, 1.0f)
            } else {
                floatArrayOf(1.4666667f, 1.3333334f, 1.1333333f, 1.0f, 1.0f, 1.0f)
            }

            val plugins = ArrayList<p9.a_2>(3)
            val bufferType = TextView.BufferType.SPANNABLE
            plugins.add(q9.b_2())
            val imageLoader: ImageLoader = Coil.imageLoader(context)
            plugins.add(q9.b_2(x9.a_2(context), imageLoader))
            plugins.add(t9.a_2())

            val density = context.resources.displayMetrics.density
            val spacing = androidx.recyclerview.widget.b1_2()
            spacing.b = -1
            // Rounds dp to the nearest pixel. At density 2.75, 4dp gives 4*2.75+0.5 = 11.5, so 11
            // px, and 1dp gives 3 px.
            spacing.a = (4 * density + 0.5f).toInt()
            spacing.b = (1 * density + 0.5f).toInt()
            // The plugin gets its own copy, so later writes to spacing do not reach it.
            val spacingCopy = androidx.recyclerview.widget.b1_2()
            spacingCopy.a = spacing.a
            spacingCopy.b = spacing.b
            plugins.add(q9.b_2(spacingCopy))

            val tv = TypedValue()
            val linkAttributes = context.obtainStyledAttributes(
                tv.data,
                intArrayOf(android.R.attr.textColorLink),
            )
            // Returns 0 if the attribute has no color. The finally block recycles the TypedArray
            // even if getColor throws.
            val accentColor = try {
                linkAttributes.getColor(0, 0)
            } finally {
                linkAttributes.recycle()
            }

            val tvBg = TypedValue()
            val backgroundAttributes = context.obtainStyledAttributes(
                tvBg.data,
                intArrayOf(android.R.attr.colorBackground),
            )
            val bgColor = try {
                backgroundAttributes.getColor(0, 0)
            } finally {
                backgroundAttributes.recycle()
            }

            plugins.add(q9.b_2(v9.a_2(accentColor, accentColor, bgColor)))
            plugins.add(MarkdownThemePlugin(context, headingScales, googleSansFlex))
            if (plugins.isEmpty()) {
                throw IllegalStateException("No plugins were added to this builder. Use #usePlugin method to add them")
            }

            // Order plugins by their dependencies; core plugins are placed first.
            val registry = n1.p_2(plugins)
            val ordered = registry.c as ArrayList<p9.a_2>
            val pluginCount = plugins.size
            for (index in 0 until pluginCount) {
                val plugin = plugins[index]
                val visiting = registry.d as HashSet<p9.a_2>
                if (!ordered.contains(plugin)) {
                    // Reaching a plugin that is still being visited means its dependency callback
                    // led back to it, so building stops.
                    if (visiting.contains(plugin)) {
                        throw IllegalStateException("Cyclic dependency chain found: $visiting")
                    }
                    visiting.add(plugin)
                    plugin.d(registry)
                    visiting.remove(plugin)
                    // The callback may already have added this plugin, so this check again before
                    // inserting prevents duplicates.
                    if (!ordered.contains(plugin)) {
                        if (q9.b_2::class.java.isAssignableFrom(plugin.javaClass)) {
                            // Each insert goes to index 0, so later q9.b_2 plugins end up ahead of
                            // earlier ones.
                            ordered.add(0, plugin)
                            continue
                        }
                        ordered.add(plugin)
                    }
                }
            }

            val parserBuilder = androidx.recyclerview.widget.k2_2(13)
            val themeDensity = context.resources.displayMetrics.density
            val theme = q9.e_2()
            theme.l = -1
            theme.o = -1
            // Same rounding. For example, 24dp at density 3 gives 72 px.
            theme.k = (8 * themeDensity + 0.5f).toInt()
            theme.b = (24 * themeDensity + 0.5f).toInt()
            theme.c = (4 * themeDensity + 0.5f).toInt()
            theme.f = (1 * themeDensity + 0.5f).toInt()
            theme.l = (1 * themeDensity + 0.5f).toInt()
            theme.o = (4 * themeDensity + 0.5f).toInt()
            val configuration = p9.c_2()
            val visitor = p9.d_2(1)
            val spansFactory = p9.d_2(0)
            val orderedCount = ordered.size
            // Every plugin configures every builder in list order, so a later plugin overwrites
            // fields an earlier one set.
            for (index in 0 until orderedCount) {
                val plugin = ordered[index]
                plugin.f(parserBuilder)
                plugin.h(theme)
                plugin.e(configuration)
                plugin.i(visitor)
                plugin.g(spansFactory)
            }

            // Snapshot of the theme after all plugins have run. The configuration holds this copy.
            val themeCopy = q9.e_2()
            themeCopy.a = theme.a
            themeCopy.b = theme.b
            themeCopy.c = theme.c
            themeCopy.d = theme.d
            themeCopy.e = theme.e
            themeCopy.f = theme.f
            themeCopy.g = theme.g
            themeCopy.h = theme.h
            themeCopy.i = theme.i
            themeCopy.j = theme.j
            themeCopy.k = theme.k
            themeCopy.l = theme.l
            themeCopy.m = theme.m
            themeCopy.n = theme.n
            themeCopy.o = theme.o
            val spans = g0.f_2(Collections.unmodifiableMap(spansFactory.a), 14)
            configuration.a = themeCopy
            configuration.g = spans
            // Defaults fill only the slots no plugin set, so plugin values win.
            if (configuration.b == null) {
                configuration.b = w9.c_2()
            }
            if (configuration.c == null) {
                configuration.c = AuthStateHolder()
            }
            if (configuration.d == null) {
                configuration.d = AuthStateHolder()
            }
            if (configuration.e == null) {
                configuration.e = p6.a_2(0)
            }
            if (configuration.f == null) {
                configuration.f = MediaCodecAdapter()
            }
            // Taken after the defaults, so all seven slots of the copy are non-null.
            val configurationCopy = p9.c_2()
            configurationCopy.a = configuration.a
            configurationCopy.b = configuration.b
            configurationCopy.c = configuration.c
            configurationCopy.d = configuration.d
            configurationCopy.e = configuration.e
            configurationCopy.f = configuration.f
            configurationCopy.g = configuration.g

            val visitorHolder = n1.p_2(5, visitor, configurationCopy)
            val parser = androidx.recyclerview.widget.k2_2(parserBuilder)
            // The renderer receives a read-only view of the ordered plugins.
            val orderedPlugins = Collections.unmodifiableList(ordered)
            val markwon = o4.s(parser, visitorHolder, orderedPlugins)

            return MarkdownTextStyler(markwon, presentation)
        }
    }
}
