package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

/**
 * Compact paging row of the media preview: previous, the current reference ("2/5 Title", which
 * opens the reference selector popup) and next.
 */
class ReferenceNavigatorView(context: Context) : PopupController(context) {
    @JvmField
    var onPrevious: (() -> Unit)? = null

    @JvmField
    var onNext: (() -> Unit)? = null

    @JvmField
    var titles: List<String> = emptyList()

    @JvmField
    var selectedIndex = -1

    val previousButton = arrowButton(R.drawable.ic_lucide_chevron_left, R.string.fast_workspace_preview_previous) { onPrevious?.invoke() }

    @JvmField
    val previewButton: TextView = createLabelView().apply {
        gravity = Gravity.CENTER
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setPadding(dpToPx(8), 0, dpToPx(8), 0)
        background = createRoundedBackground(R.color.fast_surface_s2, 8, R.color.fast_outline_base)
    }

    val nextButton = arrowButton(R.drawable.ic_lucide_chevron_right, R.string.fast_workspace_preview_next) { onNext?.invoke() }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(previousButton, LayoutParams(dpToPx(48), dpToPx(48)))
        addView(previewButton, LayoutParams(0, dpToPx(40), 1f))
        addView(nextButton, LayoutParams(dpToPx(48), dpToPx(48)))
        bind(emptyList(), -1)
    }

    /** Shows page [index] (0-based) of [titles]; the ends disable their arrow. */
    fun bind(titles: List<String>, index: Int) {
        this.titles = titles
        selectedIndex = index
        val title = titles.getOrNull(index)
        previewButton.text = if (title == null) "" else context.getString(R.string.fast_workspace_reference_selector_item, index + 1, title)
        previewButton.isEnabled = titles.isNotEmpty()
        previousButton.isEnabled = index > 0
        nextButton.isEnabled = index in 0 until titles.size - 1
        previousButton.alpha = if (previousButton.isEnabled) 1f else 0.45f
        nextButton.alpha = if (nextButton.isEnabled) 1f else 0.45f
    }

    fun createLabelView(): TextView = TextView(context).apply {
        setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular)
        setTextColor(ContextCompat.getColor(context, R.color.fast_white_72))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fast_text_caption_1_size))
    }

    fun createRoundedBackground(colorRes: Int, radiusDp: Int, strokeColorRes: Int): GradientDrawable =
        GradientDrawable().apply {
            cornerRadius = dpToPx(radiusDp).toFloat()
            setColor(ContextCompat.getColor(context, colorRes))
            setStroke(dpToPx(1), ContextCompat.getColor(context, strokeColorRes))
        }

    private fun arrowButton(iconRes: Int, descriptionRes: Int, onClick: () -> Unit) = ImageButton(context).apply {
        setImageResource(iconRes)
        setColorFilter(ContextCompat.getColor(context, R.color.fast_white_100))
        setBackgroundColor(Color.TRANSPARENT)
        contentDescription = context.getString(descriptionRes)
        setOnClickListener { onClick() }
    }

    /** Truncates, e.g. 4dp at density 2.625 gives 10px. */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()
}
