package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

/**
 * The chapters of a creative brief. Collapsed, only the first chapter shows, its body cut to two
 * lines; expanded, every chapter shows in full. The view is [expandable] when there is more than
 * one chapter or the first body is cut.
 */
class CreativeBriefChaptersView(context: Context) : LinearLayout(context) {
    var chapters: List<FastCreativeBriefEntry> = emptyList()
        private set

    var expanded = false

    var expandable = false

    /** The text views of the first chapter, checked for a cut-off last line. */
    var firstRowViews: List<TextView> = emptyList()
        private set

    val chevron = ImageView(context).apply { setImageResource(R.drawable.ic_lucide_chevron_down) }

    private val rows = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        addView(rows, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(chevron, LayoutParams(dpToPx(20), dpToPx(20)).apply { gravity = android.view.Gravity.CENTER_HORIZONTAL })
    }

    fun bind(chapters: List<FastCreativeBriefEntry>) {
        this.chapters = chapters
        expanded = false
        expandable = chapters.size > 1
        renderChapters()
    }

    /** Rebuilds the rows for the current [expanded] state. */
    fun renderChapters() {
        rows.removeAllViews()
        val shown = if (expanded) chapters else chapters.take(1)
        val firstViews = mutableListOf<TextView>()
        shown.forEachIndexed { index, chapter ->
            listOfNotNull(
                chapter.title?.let { text(it, R.color.fast_white_100) },
                chapter.meta?.let { text(it, R.color.fast_white_48) },
                chapter.body?.let { text(it, R.color.fast_white_72) },
            ).forEach { view ->
                if (!expanded) {
                    view.maxLines = 2
                    view.ellipsize = TextUtils.TruncateAt.END
                }
                if (index == 0) firstViews += view
                rows.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dpToPx(4) })
            }
        }
        firstRowViews = firstViews
        updateState()
    }

    /** The chevron and tap target follow [expandable] and [expanded]. */
    fun updateState() {
        chevron.visibility = if (expandable) VISIBLE else GONE
        chevron.rotation = if (expanded) 180f else 0f
        isClickable = expandable
        isFocusable = expandable
        contentDescription = if (expandable) {
            context.getString(
                if (expanded) R.string.fast_creative_brief_collapse_detail else R.string.fast_creative_brief_expand_detail,
                chapters.firstOrNull()?.title.orEmpty(),
            )
        } else null
    }

    private fun text(value: String, colorRes: Int) = TextView(context).apply {
        text = value
        setTextColor(ContextCompat.getColor(context, colorRes))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_body_1_size))
    }

    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()
}
