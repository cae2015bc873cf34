/*
 * Builds a top bar from an inflated layout holding a back button, a title and a trailing action
 * container. During construction it applies colors, the title text style and any XML attributes.
 * The titleGravity setter moves the title by rewriting the title's constraint layout params, while
 * applyTitleStyle maps each TitleStyle to a size and a text appearance. setTrailingView and
 * setActions both replace the trailing area wholesale. Each clears the container first, so the
 * last call wins.
 */
package com.jalderel.ai.ui.widgets.topbar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import appbar.TitleGravity
import appbar.TitleStyle
import com.jalderel.ai.R
import app.theme.MusicPickerColors

/**
 * 通用顶部导航栏 — 包括标题、返回键、可选右侧动作区。
 *
 * 默认值：
 *   - [titleStyle] = [TitleStyle.H1]
 *   - [titleGravity] = [TitleGravity.START]
 * XML 属性可覆盖以上默认值。
 */
class AppTopBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs, 0) {

    private val backButton: ImageButton
    private val titleView: TextView
    private val actionContainer: LinearLayout

    var titleStyle: TitleStyle = TitleStyle.H1
        set(value) {
            field = value; applyTitleStyle(value)
        }

    var titleGravity: TitleGravity = TitleGravity.START
        set(value) {
            field = value
            val lp = titleView.layoutParams as LayoutParams
            // Each branch clears the other mode's constraints with UNSET, so constraints left by a
            // previous gravity don't linger.
            when (value) {
                TitleGravity.CENTER -> {
                    lp.startToStart = LayoutParams.PARENT_ID
                    lp.endToEnd = LayoutParams.PARENT_ID
                    lp.startToEnd = LayoutParams.UNSET
                    lp.endToStart = LayoutParams.UNSET
                    lp.width = LayoutParams.WRAP_CONTENT
                    lp.horizontalBias = 0.5f
                    // Symmetric 56dp margins keep the centered title clear of the back button and
                    // the actions; at density 2.0 each margin is 112px.
                    lp.marginStart = dpToPx(56)
                    lp.marginEnd = dpToPx(56)
                }
                TitleGravity.START -> {
                    lp.startToEnd = R.id.ivBack
                    lp.endToStart = R.id.actionContainer
                    lp.startToStart = LayoutParams.UNSET
                    lp.endToEnd = LayoutParams.UNSET
                    // Width 0 means match constraints, so the title fills the space between the
                    // back button and the action container.
                    lp.width = 0
                    lp.marginStart = dpToPx(8)
                    lp.marginEnd = dpToPx(8)
                }
                TitleGravity.END -> {
                    lp.startToEnd = R.id.ivBack
                    lp.endToStart = R.id.actionContainer
                    lp.startToStart = LayoutParams.UNSET
                    lp.endToEnd = LayoutParams.UNSET
                    lp.width = LayoutParams.WRAP_CONTENT
                    // Wrapped width with bias 1 pushes the title against the action container.
                    lp.horizontalBias = 1f
                    lp.marginStart = dpToPx(8)
                    lp.marginEnd = dpToPx(8)
                }
            }
            titleView.layoutParams = lp
        }

    var showBack: Boolean
        get() = backButton.visibility == View.VISIBLE
        set(value) {
            backButton.visibility = if (value) View.VISIBLE else View.GONE
        }

    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_app_top_bar, this, true)
        backButton = findViewById(R.id.ivBack)
        titleView = findViewById(R.id.tvTitle)
        actionContainer = findViewById(R.id.actionContainer)

        setBackgroundColor(MusicPickerColors.surfaceBlack)
        titleView.setTextColor(MusicPickerColors.unsetColorAlt)
        // This call is needed because the titleStyle default does not run its setter; the
        // attributes below may override it.
        applyTitleStyle(TitleStyle.H1)

        if (attrs != null) {
            // AppTopBar 属性下标：0 标题，1 标题对齐，2 显示返回键，3 标题样式
            val arr =
                context.obtainStyledAttributes(attrs, R.styleable.AppTopBar, 0, 0)
            title = arr.getString(0)
            // Without XML attributes the back button keeps its inflated visibility; with them it
            // defaults to visible.
            showBack = arr.getBoolean(2, true)
            val gravity = arr.getInt(1, 0)
            // Unknown integers fall back to START, so for example 5 gives START.
            titleGravity = when (gravity) {
                1 -> TitleGravity.CENTER
                2 -> TitleGravity.END
                else -> TitleGravity.START
            }
            val style = arr.getInt(3, 0)
            // The integer is used directly as the enum ordinal, so a value beyond the last
            // constant throws.
            titleStyle = TitleStyle.values()[style]
            // Recycling hands the typed array back to the framework, so it must come after the
            // last read.
            arr.recycle()
        }
    }

    fun setOnBackClick(listener: () -> Unit) = backButton.setOnClickListener { listener() }

    /** 设置自定义右侧视图（替换 actionContainer 内容） */
    fun setTrailingView(view: View?) {
        actionContainer.removeAllViews()
        // 未提供 layoutParams 时使用 WRAP_CONTENT × WRAP_CONTENT
        view?.let {
            // A view that already has params keeps them, and a null view just leaves the container
            // empty.
            if (it.layoutParams == null) {
                it.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            }
            actionContainer.addView(it)
        }
    }

    /** 设置最多 2 个 action；超过请用 setTrailingView 或溢出菜单 */
    fun setActions(actions: List<AppActionBar.Item>) {
        // More than two actions throws IllegalArgumentException before the container is cleared,
        // so the existing actions stay.
        require(actions.size <= 2) { "AppTopBar.setActions 最多接 2 个 action；超过请使用 setTrailingView 或溢出菜单（§4.4）" }
        actionContainer.removeAllViews()
        val typedValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
        // The resolved resource id of the borderless selectable background gives every button the
        // theme's press feedback.
        val pressable = typedValue.resourceId
        // Each button is a 48dp square, which is 144px at density 3.0.
        val minPx = dpToPx(48)
        actions.forEach { item ->
            val btn = ImageButton(context).apply {
                layoutParams = LinearLayout.LayoutParams(minPx, minPx)
                setBackgroundResource(pressable)
                contentDescription = item.title
                // An iconRes of 0 leaves the button without an image instead of loading an invalid
                // resource.
                if (item.iconRes != 0) setImageResource(item.iconRes)
                isEnabled = item.isEnabled
                setOnClickListener { item.onClick() }
            }
            actionContainer.addView(btn)
        }
    }

    // ── 私有工具 ────────────────────────────────────────────────

    private fun applyTitleStyle(style: TitleStyle) {
        // 各 style 走自己的字号 + 字重 token。
        data class StyleSpec(val sizeSp: Float, val styleRes: Int)
        val (sizeSp, styleRes) = when (style) {
            TitleStyle.H1 -> StyleSpec(25f, R.style.TextAppearance_App_SemiBold)
            TitleStyle.H2 -> StyleSpec(24f, R.style.TextAppearance_App_Bold)
            TitleStyle.H3 -> StyleSpec(16f, R.style.TextAppearance_App_Bold)
            TitleStyle.H4 -> StyleSpec(16f, R.style.TextAppearance_App_SemiBold)
            TitleStyle.H5 -> StyleSpec(14f, R.style.TextAppearance_App_SemiBold)
            TitleStyle.H6 -> StyleSpec(13f, R.style.TextAppearance_App_SemiBold)
        }
        titleView.apply {
            // setTextAppearance can reset the size and the color, so both are set again after it.
            setTextAppearance(styleRes)
            // 覆盖 TextAppearance 中的字号
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            setTextColor(MusicPickerColors.unsetColorAlt)
        }
    }

    /**
     * The result is truncated toward zero: 48dp at density 1.33 is 63.84, which gives 63px.
     */
    private fun dpToPx(dp: Int): Int =
        (dp * resources.displayMetrics.density).toInt()
}
