/*
 * Asks the task center store to load more when a downward scroll nears the end of the list.
 */
package com.jalderel.ai.ui.widgets.task

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LoadMoreScrollListener(val screen: TaskCenterView) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only a positive dy counts, so upward scrolls and layout passes that report dy 0 send
        // nothing.
        if (dy > 0) {
            val manager = recyclerView.layoutManager as LinearLayoutManager
            // 向下滚动到距末尾 3 项以内时加载更多
            if (manager.findLastVisibleItemPosition() >= manager.itemCount - 3) {
                screen.store.send(TaskCenterUserIntent.LoadMore)
            }
        }
    }
}
