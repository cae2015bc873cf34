/*
 * Lays out children left to right in rows, wrapping a child to a new row when it would pass the
 * available width, and mirrors positions for right-to-left layouts. onMeasure and onLayout walk
 * the children with the same wrapping rule, so the rows that are measured are the rows that are
 * placed; changing one loop without the other would make them disagree. The same spacing separates
 * children within a row and rows from each other.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.view.View
import android.view.ViewGroup

class FlowLayout(context: Context) : ViewGroup(context) {
    private fun Int.dpToPx(): Int {
        return (this * resources.displayMetrics.density).toInt()
    }

    /**
     * Computed once at construction from the display density and truncated, so 6 dp at density
     * 2.625 gives 15 px; it is used both within rows and between rows.
     */
    val horizontalSpacing = 6.dpToPx()

    // Child views in index order, produced lazily.
    private val childViews: Sequence<View>
        get() = sequence {
            for (index in 0 until childCount) {
                yield(getChildAt(index))
            }
        }

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val maxWidth = widthSize - paddingStart - paddingEnd

        var usedWidth = 0
        var lineWidth = 0
        var totalHeight = 0
        var lineHeight = 0

        childViews.forEach { view ->
            measureChild(view, widthMeasureSpec, heightMeasureSpec)
            val childWidth = view.measuredWidth
            val childHeight = view.measuredHeight

            // A row is closed only if it already holds a child, so a child wider than maxWidth
            // still goes on a row of its own. Example with maxWidth 100 and spacing 6: children
            // 40, 40, 30 give line widths 40, then 86, then 86 + 6 + 30 = 122, so the third child
            // starts a new row.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + childWidth > maxWidth) {
                usedWidth = maxOf(usedWidth, lineWidth)
                totalHeight += lineHeight + horizontalSpacing
                lineWidth = 0
                lineHeight = 0
            }

            if (lineWidth > 0) {
                lineWidth += horizontalSpacing
            }

            lineWidth += childWidth
            lineHeight = maxOf(lineHeight, childHeight)
        }

        // The last row was never folded into usedWidth or totalHeight, so it is added here; with
        // no children the size is just the padding.
        val measuredWidth = resolveSize(
            paddingStart + maxOf(usedWidth, lineWidth) + paddingEnd,
            widthMeasureSpec
        )
        val measuredHeight = resolveSize(
            paddingTop + totalHeight + lineHeight + paddingBottom,
            heightMeasureSpec
        )
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val totalWidth = right - left
        val maxWidth = totalWidth - paddingStart - paddingEnd
        val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        var startX = paddingStart
        var startY = paddingTop
        var lineWidth = 0
        var lineHeight = 0

        childViews.forEach { view ->
            val childWidth = view.measuredWidth
            val childHeight = view.measuredHeight

            if (lineWidth > 0 && lineWidth + horizontalSpacing + childWidth > maxWidth) {
                startX = paddingStart
                // Uses the same vertical gap that onMeasure adds to totalHeight, which keeps
                // placement inside the measured height.
                startY += lineHeight + horizontalSpacing
                lineWidth = 0
                lineHeight = 0
            }

            if (lineWidth > 0) {
                lineWidth += horizontalSpacing
            }

            val drawLeft = if (rtl) {
                // lineWidth already includes the spacing, so the child ends that far from the start
                // padding.
                totalWidth - paddingStart - lineWidth - childWidth
            } else {
                startX + lineWidth
            }
            val drawTop = startY
            view.layout(drawLeft, drawTop, drawLeft + childWidth, drawTop + childHeight)

            lineWidth += childWidth
            lineHeight = maxOf(lineHeight, childHeight)
        }
    }
}
