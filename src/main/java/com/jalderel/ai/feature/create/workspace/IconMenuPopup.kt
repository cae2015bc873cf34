/*
 * Builds and shows a one-off menu of icon-and-label rows beside an anchor view. showPopup creates
 * a rounded container, wraps it in a focusable PopupWindow and adds one clickable row per item. It
 * then measures the container and computes a screen position for the requested MenuAnchor side,
 * held inside the window's visible frame. Tapping a row calls onSelect and then dismisses the
 * window. showPopup does not read iconResIds; each row takes its icon from its own item.
 */
package com.jalderel.ai.feature.create.workspace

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

internal object IconMenuPopup {

    val iconResIds: List<Int> = listOf(
        R.drawable.ic_create_glyph_upload,
        R.drawable.ic_create_glyph_star,
        R.drawable.ic_create_glyph_briefcase,
    )

    fun showPopup(
        anchor: View,
        items: List<LabeledItem>,
        placement: MenuAnchor,
        onSelect: (LabeledItem) -> Unit,
    ) {
        val ctx = anchor.context
        val density = ctx.resources.displayMetrics.density

        // Truncates rather than rounds: at density 2.75, dp(6) is 16, not 17.
        fun dp(value: Int): Int = (value * density).toInt()

        val menuWidthPx = dp(140)
        val radiusPx = 17.5f * density

        val menuContainer = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(6), dp(6), dp(6), dp(6))
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = radiusPx
                setColor(0xFF242424.toInt())
                setStroke(dp(1), 0x08FFFFFF)
            }
        }

        // The trailing true makes the window focusable. The transparent background drawable lets
        // it handle outside touches while the container's own rounded background stays visible.
        val popupWindow = PopupWindow(
            menuContainer,
            menuWidthPx,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true,
        ).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            // With clipping off, the window may be placed partly off screen; the placement code
            // below does its own edge checks.
            isClippingEnabled = false
            elevation = 18 * density
            setOverlapAnchor(true)
        }

        // Only the row at index 0 is ever highlighted, whichever item the caller last chose.
        items.forEachIndexed { index, item ->
            val isActive = index == 0

            LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = dp(40)
                setPadding(dp(8), 0, dp(8), 0)
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 12f * density
                    setColor(if (isActive) 0xFF2E2E2E.toInt() else Color.TRANSPARENT)
                }
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(40),
                )
                // onSelect runs before dismiss, so the callback sees the popup still showing.
                setOnClickListener {
                    onSelect(item)
                    popupWindow.dismiss()
                }

                addView(
                    ImageView(ctx).apply {
                        layoutParams = LinearLayout.LayoutParams(dp(16), dp(16)).apply {
                            marginEnd = dp(8)
                        }
                        setImageResource(item.iconRes)
                        // A white color filter tints every icon white, whatever colors its
                        // drawable has.
                        setColorFilter(Color.WHITE)
                    },
                )

                addView(
                    TextView(ctx).apply {
                        text = item.label
                        setTextColor(Color.WHITE)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        includeFontPadding = false
                    },
                )

                menuContainer.addView(this)
            }
        }

        // Exact width and unspecified height give the container's natural height before it is
        // shown. Only the TOP branch uses that height.
        menuContainer.measure(
            View.MeasureSpec.makeMeasureSpec(menuWidthPx, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )

        val anchorLocation = IntArray(2)
        // Screen coordinates match what showAtLocation expects with NO_GRAVITY, where x and y are
        // the popup's top-left corner.
        anchor.getLocationOnScreen(anchorLocation)
        val displayFrame = Rect()
        anchor.rootView.getWindowVisibleDisplayFrame(displayFrame)
        val popupWidth = menuWidthPx
        val popupHeight = menuContainer.measuredHeight
        val margin = dp(6)

        var offsetX: Int
        var offsetY: Int
        when (placement) {
            // Places the menu to the right of the anchor, top-aligned. Example at density 2.75
            // (width 385, margin 16): an anchor at x 900, 100 wide, in a 1080 px frame gives 1016
            // + 385 > 1080, so the menu flips left to x = 900 - 385 - 16 = 499.
            MenuAnchor.RIGHT -> {
                offsetX = anchorLocation[0] + anchor.width + margin
                offsetY = anchorLocation[1]
                if (offsetX + popupWidth > displayFrame.right) {
                    val leftX = anchorLocation[0] - popupWidth - margin
                    offsetX = if (leftX < displayFrame.left) displayFrame.left else leftX
                }
                if (offsetY < displayFrame.top) offsetY = displayFrame.top
            }

            MenuAnchor.TOP -> {
                // Aligns with the anchor's left edge, clamped so the menu fits. coerceAtLeast
                // keeps the upper limit at or above the lower one; if it fell below, coerceIn
                // would throw when the menu is wider than the frame.
                offsetX = anchorLocation[0].coerceIn(
                    displayFrame.left,
                    (displayFrame.right - popupWidth).coerceAtLeast(displayFrame.left),
                )
                // Opens above the anchor with a gap. If that would cross the frame top, it opens
                // just below the anchor instead, with no further clamp.
                offsetY = anchorLocation[1] - popupHeight - margin
                if (offsetY < displayFrame.top) {
                    offsetY = anchorLocation[1] + anchor.height + margin
                }
            }
        }

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY)
    }
}
