/*
 * Asks the store for the next page when the user scrolls down near the end of a staggered grid.
 */
package com.jalderel.ai.feature.discover

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

internal class LoadMoreScrollListener(
    private val fragment: DiscoverFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        // 仅向下滚动触发加载，向上滚动无需处理
        if (dy <= 0) return

        val layoutManager = rv.layoutManager
        if (layoutManager is StaggeredGridLayoutManager) {
            // Passing null lets the layout manager allocate the array, with one entry per span.
            val lastVisibleItemsPositions = layoutManager.findLastVisibleItemPositions(null)

            // Using the minimum means even the shortest column must be near the end. For example,
            // with 20 items and last positions [16, 18], 16 ≥ 16, so LoadMore is sent.
            if (lastVisibleItemsPositions.min() >= layoutManager.itemCount - 4) {
                fragment.store.send(DiscoverUserIntent.LoadMore)
            }
        }
    }
}
