/*
 * Adds spacing between RecyclerView items, with edge choosing the pattern: 0 offsets every item
 * but the first from the left, 1 offsets them from the top, 2 pads both sides of every item, and
 * any other value treats spacing as dp and offsets every item but the first from the top.
 */
package com.jalderel.ai.feature.create.fast.creative

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class OptionSpacingDecoration(val spacing: Int, val edge: Int) : RecyclerView.ItemDecoration() {

    /**
     * Truncates the float spacing and picks edge 1, so the value is used as pixels.
     */
    constructor(spacing: Float) : this(spacing.toInt(), 1)

    public override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (edge == 0) {
            if (parent.getChildAdapterPosition(view) > 0) {
                rect.left = spacing
            }
            return
        }
        if (edge == 1) {
            if (parent.getChildAdapterPosition(view) > 0) {
                rect.top = spacing
            }
            return
        }
        if (edge == 2) {
            rect.right = spacing
            rect.left = spacing
            return
        }
        // Any other edge value: spacing is in dp and is scaled to pixels
        val nativeSpacing = (spacing * view.resources.displayMetrics.density).toInt()
        val cur = parent.getChildAdapterPosition(view)
        // -1 is RecyclerView.NO_POSITION, seen for views without a current adapter position; they
        // get no offset.
        if (cur == -1) return
        if (cur == 0) return
        // For example spacing 8 at density 2.75 gives a 22 px top offset.
        rect.top = nativeSpacing
    }
}
