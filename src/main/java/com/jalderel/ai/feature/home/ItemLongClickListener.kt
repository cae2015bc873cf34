/*
 * Passes a long press on to the adapter's long-click callback, with the item at the position
 * captured when the row was bound.
 */
package com.jalderel.ai.feature.home

import android.view.View

class ItemLongClickListener(
    private val adapter: FeedAdapter,
    private val position: Int,
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        adapter.longClickListener?.invoke(adapter.currentList[position])
        return true // consume — don't also fire click
    }
}
