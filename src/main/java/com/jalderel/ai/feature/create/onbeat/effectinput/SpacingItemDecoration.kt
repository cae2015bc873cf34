/*
 * Adds item offsets for a two-column grid, computed from each view's adapter position.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** RecyclerView grid spacing：横向间距按列均摊，纵向间距仅后续行（row ≥ 1）顶部加。 */
class SpacingItemDecoration(private val horizontalSpacing: Int, private val verticalSpacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val pos = parent.getChildAdapterPosition(view)
        val col = pos % 2
        // 均分：左列 right = spacing - spacing/2；右列 left = spacing/2
        // 结果：列间距 = spacing；最外侧无留白
        outRect.left = col * horizontalSpacing / 2
        // With spacing 14, column 0 gets left 0 and right 7, and column 1 gets left 7 and right 0.
        // With spacing 15, integer division gives 8 and 7, which still total 15.
        outRect.right = horizontalSpacing - (col + 1) * horizontalSpacing / 2
        // Positions 0 and 1 form the first row, so only later rows get a top gap.
        if (pos >= 2) outRect.top = verticalSpacing
    }
}
