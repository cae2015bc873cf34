/*
 * Shows a one-off list of text rows above or below an anchor view, for any item type.
 * showLabelPopup asks the caller's lambdas for each row's text and whether it carries an upgrade
 * badge. It highlights rows equal to current, and a tap calls onSelect and then dismisses. The
 * container is measured before it is shown, so its height decides whether it fits above the
 * anchor. defaultItems hands back the list held by LabelMenuDefaults.
 */
package com.jalderel.ai.feature.create.workspace

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.jalderel.ai.R

object LabelMenuPopup {

    /**
     * The star projection hands elements back as Any?, so callers must cast before passing them to
     * showLabelPopup.
     */
    fun defaultItems(): ArrayList<*> = LabelMenuDefaults.items

    fun <T> showLabelPopup(
        anchor: View,
        items: List<T>,
        current: T?,
        label: (T) -> CharSequence,
        onSelect: (T) -> Unit,
        showsUpgrade: (T) -> Boolean,
    ) {
        val ctx = anchor.context
        val density = ctx.resources.displayMetrics.density

        fun dp(v: Int): Int = (v * density).toInt()

        val padPx = dp(6)
        // Every row is this fixed height, so the menu height is rows times itemH plus twice padPx.
        val itemH = dp(40)
        // Wider menu when any row carries an upgrade badge.
        val width = if (items.any { showsUpgrade(it) }) dp(200) else dp(140)

        val radiusPx = 17.5f * density
        val menuContainer = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = radiusPx
                setColor(0xF5242424.toInt())
                setStroke(dp(1), 0x08FFFFFF)
            }
            setPadding(padPx, padPx, padPx, padPx)
        }

        val popup = PopupWindow(
            menuContainer,
            width,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true,
        ).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isClippingEnabled = false
            elevation = 18 * density
            setOverlapAnchor(true)
        }

        // Rows are compared to current with equals. A null current highlights none, and every item
        // equal to current is highlighted.
        items.forEach { item ->
            val isActive = item == current
            LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(12), 0, dp(8), 0)
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 12f * density
                    setColor(if (isActive) 0xCC2E2E2E.toInt() else 0x00000000.toInt())
                }
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemH,
                )
                // onSelect runs before dismiss, so the callback sees the popup still showing.
                setOnClickListener {
                    onSelect(item)
                    popup.dismiss()
                }

                addView(
                    TextView(ctx).apply {
                        text = label(item)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        setTextColor(ctx.getColor(R.color.fast_white_100))
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        includeFontPadding = false
                        // Zero width with weight 1 makes the label take all remaining space, which
                        // pushes any badge to the row's end.
                        layoutParams = LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT, 1f,
                        )
                    },
                )

                // Per-item upgrade badge: crown glyph + short upgrade label.
                if (showsUpgrade(item)) {
                    // showsUpgrade is called again here after the width check, so it should return
                    // the same answer for an item each time. Otherwise the width and the badges
                    // can disagree.
                    val iconSize = dp(12)
                    val iconPad = dp(4)
                    val verticalPad = dp(2)
                    addView(
                        LinearLayout(ctx).apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL
                            setPadding(iconPad, verticalPad, iconPad, verticalPad)
                            background = ctx.getDrawable(R.drawable.bg_mv_model_upgrade_badge)
                            addView(
                                ImageView(ctx).apply {
                                    setImageResource(R.drawable.ic_membership_crown)
                                    imageTintList = ColorStateList.valueOf(
                                        ctx.getColor(R.color.fast_white_100),
                                    )
                                },
                                LinearLayout.LayoutParams(iconSize, iconSize)
                                    .apply { marginEnd = iconPad },
                            )
                            addView(
                                TextView(ctx).apply {
                                    text = ctx.getString(R.string.mv_agent_mode_upgrade)
                                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                                    setTextColor(ctx.getColor(R.color.fast_white_100))
                                    includeFontPadding = false
                                },
                            )
                        },
                    )
                }

                menuContainer.addView(this)
            }
        }

        // Exact width and unspecified height yield the natural height that the above-or-below
        // choice needs.
        menuContainer.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        val menuH = menuContainer.measuredHeight

        // Open above the anchor, or below it when there is no room above.
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val root = anchor.rootView
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)

        val gap = dp(6)
        // Clamps x so the menu fits horizontally; coerceAtLeast keeps coerceIn from throwing when
        // the menu is wider than the frame. Example at density 3: width 420 in a 0..1080 frame
        // with the anchor at x 800 gives x = 660.
        val x = location[0].coerceIn(frame.left, (frame.right - width).coerceAtLeast(frame.left))
        val yAbove = location[1] - menuH - gap
        // Example at density 3 with three rows: menuH = 3×120 + 2×18 = 396. An anchor at y 200
        // gives yAbove = 200 - 396 - 18 = -214, above a frame top of 0, so the menu opens at 200 +
        // anchor.height + 18.
        val y = if (yAbove >= frame.top) yAbove else location[1] + anchor.height + gap

        // With NO_GRAVITY, x and y are the popup's top-left corner in screen coordinates, the same
        // space getLocationOnScreen reported.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
    }
}
