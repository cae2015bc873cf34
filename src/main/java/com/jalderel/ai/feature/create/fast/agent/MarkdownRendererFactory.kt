/*
 * Builds and caches one Markwon-based styler per list row kind, keeping each in a static slot on
 * MarkdownTextStyler so later calls reuse it. obtainRenderer picks the slot from the row kind and
 * calls createRenderer only when that slot is empty. createRenderer reads theme colors and display
 * density, assembles the plugins and wraps the result with the row kind.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import coil.Coil
import coil.ImageLoader
import androidx.core.content.res.ResourcesCompat
import com.jalderel.ai.R
import io.noties.markwon.Markwon
import io.noties.markwon.core.CorePlugin
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.ext.tables.TableTheme
import io.noties.markwon.ext.tasklist.TaskListPlugin
import io.noties.markwon.image.coil.CoilImagesPlugin

internal class MarkdownRendererFactory {
    fun obtainRenderer(
        context: Context,
        presentation: ListRowHolder,
    ): MarkdownTextStyler {
        // The cached styler outlives the caller, so it is built from the application context
        // rather than the passed one, which may be an Activity.
        val appContext = context.applicationContext
        return when (presentation) {
            // The slot is checked once without the lock and again inside it, so two callers
            // sharing this factory do not both build a styler for an empty slot.
            ListRowHolder.USER -> MarkdownTextStyler.primaryInstance ?: synchronized(this) {
                MarkdownTextStyler.primaryInstance
                    ?: createRenderer(appContext, presentation).also {
                        MarkdownTextStyler.primaryInstance = it
                    }
            }
            ListRowHolder.MESSAGE -> MarkdownTextStyler.secondaryInstance ?: synchronized(this) {
                MarkdownTextStyler.secondaryInstance
                    ?: createRenderer(appContext, presentation).also {
                        MarkdownTextStyler.secondaryInstance = it
                    }
            }
            ListRowHolder.THINKING -> MarkdownTextStyler.tertiaryInstance ?: synchronized(this) {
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
            // Only THINKING rows take the first scale set.
            val isCompact = presentation == ListRowHolder.THINKING

            val googleSansFlex = ResourcesCompat.getFont(context, R.font.google_sans_flex_semibold)
            // Six multipliers, one per heading level from 1 to 6, in that order.
            val headingScales = if (isCompact) {
                floatArrayOf(1.5f, 1.35f, 1.2f, 1.1f, 1.05f, 1.0f)
            } else {
                floatArrayOf(1.4666667f, 1.3333334f, 1.1333333f, 1.0f, 1.0f, 1.0f)
            }

            val imageLoader: ImageLoader = Coil.imageLoader(context)

            // Converts 4 and 1 density-independent pixels to pixels, rounding to nearest: at
            // density 2.75 the padding is (11 + 0.5) → 11 and the border is (2.75 + 0.5) → 3.
            val density = context.resources.displayMetrics.density
            val tableTheme = TableTheme.Builder()
                .tableCellPadding((4 * density + 0.5f).toInt())
                .tableBorderWidth((1 * density + 0.5f).toInt())
                .build()

            val tv = TypedValue()
            val linkAttributes = context.obtainStyledAttributes(
                tv.data,
                intArrayOf(android.R.attr.textColorLink),
            )
            // The finally recycles the typed array even if reading fails; 0 is the fallback when
            // no color is found.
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

            // The core plugin is placed first; every plugin then configures the parser, theme,
            // configuration and span factories in this order, so a later plugin overwrites what an
            // earlier one set.
            val markwon = Markwon.builder(context)
                .usePlugin(CorePlugin.create())
                .usePlugin(CoilImagesPlugin.create(context, imageLoader))
                .usePlugin(StrikethroughPlugin.create())
                .usePlugin(TablePlugin.create(tableTheme))
                .usePlugin(TaskListPlugin.create(accentColor, accentColor, bgColor))
                .usePlugin(MarkdownThemePlugin(context, headingScales, googleSansFlex))
                .bufferType(TextView.BufferType.SPANNABLE)
                .build()

            // The styler keeps the row kind along with the built Markwon instance.
            return MarkdownTextStyler(markwon, presentation)
        }
    }
}
