/*
 * Adds spacing between cells of a three-column grid: right gaps on the first two columns and
 * bottom gaps on every row but the last.
 */
package com.jalderel.ai.feature.create.workspace

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class SceneSpacingDecoration(
    private val rightSpacingPx: Int,
    private val itemCount: Int,
    private val bottomSpacingPx: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Views without an adapter position get no offsets.
        val position = parent.getChildAdapterPosition(view).takeIf { it >= 0 } ?: return
        // 三列网格：左列 & 中列加右边距
        if (position % 3 != 2) {
            outRect.right = rightSpacingPx
        }
        // 非底部行加下边距
        val lastRowStart = itemCount - (itemCount % 3).let { if (it == 0) 3 else it }
        // Example: itemCount 7 gives lastRowStart 6, so positions 0 to 5 get bottom spacing;
        // itemCount 6 gives lastRowStart 3.
        if (position < lastRowStart) {
            outRect.bottom = bottomSpacingPx
        }
    }
}
