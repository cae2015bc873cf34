/*
 * Lays out a reusable empty-state block as a centered vertical stack: icon box, bold title, an
 * optional fixed-width subtitle and an optional pill-shaped action, all built in init and stacked
 * in the order they are added. The subtitle and action start GONE and appear only when their
 * setters receive non-empty text, so an unconfigured view shows just the icon box and title. The
 * three text views are public so callers can restyle them directly, and expandActionTouchArea can
 * enlarge the action's tap area once the view has been laid out.
 */
package com.jalderel.ai.ui.widgets.state

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.TouchDelegate
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

/**
 * 统一的图标 + 标题 + 副标题 + CTA 空态视图。
 *
 * 布局：icon-box(54x54) → title 15sp bold →
 * subtitle 12sp (可选, 宽 260dp) → CTA 胶囊(可选)。
 */
class EmptyStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs, 0) {

    private val iconBox: FrameLayout
    private val icon: AppCompatImageView
    val titleView: AppCompatTextView
    val subtitleView: AppCompatTextView
    val actionView: AppCompatTextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        iconBox = FrameLayout(context).apply {
            background = ContextCompat.getDrawable(context, R.drawable.bg_state_icon_box)
            layoutParams = LayoutParams(54.dp, 54.dp)
        }
        icon = AppCompatImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(22.dp, 22.dp, Gravity.CENTER)
        }
        iconBox.addView(icon)
        addView(iconBox)

        titleView = AppCompatTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextColor(ContextCompat.getColor(context, R.color.ds_text_primary))
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = 12.dp
            }
        }
        addView(titleView)

        subtitleView = AppCompatTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(ContextCompat.getColor(context, R.color.empty_state_subtitle))
            gravity = Gravity.CENTER
            setLineSpacing(0f, 1.35f)
            visibility = GONE
            layoutParams = LayoutParams(260.dp, LayoutParams.WRAP_CONTENT).apply {
                topMargin = 8.dp
            }
        }
        addView(subtitleView)

        actionView = AppCompatTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(ContextCompat.getColor(context, R.color.empty_state_action_text))
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            background = ContextCompat.getDrawable(context, R.drawable.bg_login_button_green)
            visibility = GONE
            isClickable = true
            isFocusable = true
            layoutParams = LayoutParams(132.dp, 40.dp).apply {
                topMargin = 12.dp
            }
        }
        addView(actionView)
    }

    fun setTitle(text: CharSequence) {
        titleView.text = text
    }

    fun setIcon(resId: Int) {
        icon.setImageResource(resId)
    }

    /**
     * Null or empty text hides the subtitle; its previous text is kept but not shown.
     */
    fun setSubtitle(text: CharSequence?) {
        subtitleView.apply {
            if (text.isNullOrEmpty()) {
                visibility = GONE
            } else {
                this.text = text
                visibility = VISIBLE
            }
        }
    }

    /**
     * An empty label hides the button and drops its listener; a label with a null onClick still
     * shows a clickable button whose tap does nothing.
     */
    fun setAction(label: String?, onClick: (() -> Unit)?) {
        actionView.apply {
            if (label.isNullOrEmpty()) {
                visibility = GONE
                this.setOnClickListener(null)
            } else {
                text = label
                visibility = VISIBLE
                setOnClickListener { onClick?.invoke() }
            }
        }
    }

    /**
     * The density conversion truncates, so 54 at density 2.625 gives 141px rather than 141.75.
     */
    private val Int.dp: Int get() = (this * resources.displayMetrics.density).toInt()

    private fun getDimenPx(resId: Int): Int {
        return resources.getDimensionPixelSize(resId)
    }

    /** 把 CTA 的触控区域向上扩展到最小触控高度。 */
    fun expandActionTouchArea(container: EmptyStateView) {
        // getHitRect returns the button's bounds in its parent's coordinates, and that parent is
        // this container, which is the frame TouchDelegate expects; before layout the rect is
        // empty. Example: a 110px-tall button with a 132px target gets 22px extra and its top edge
        // moves 22px up, while a taller button gets 0 and keeps its bounds.
        val textButton = container.actionView
        val rect = Rect()
        textButton.getHitRect(rect)
        val desiredHeight = container.getDimenPx(R.dimen.fast_minimum_touch_target)
        val extraHeight = (desiredHeight - rect.height()).coerceAtLeast(0)
        rect.top -= extraHeight
        // A view holds only one TouchDelegate, so this replaces any delegate already set on the
        // container.
        container.touchDelegate = TouchDelegate(rect, textButton)
    }
}
