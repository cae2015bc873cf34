/*
 * Acts as a FlowCollector in two roles chosen by mode. With mode 0 each emitted value is a
 * TaskCenterState rendered onto the owner's views: filter tabs, empty-state texts and width,
 * progress indicators, the task list and a single-row footer. With any other mode each value is
 * treated as a Command, and only TaskCenterCommand instances are passed to owner.executor. Because
 * emit suspends until handleCommand returns, those commands run one at a time.
 */
package com.jalderel.ai.ui.widgets.task

import android.view.View
import androidx.core.content.ContextCompat
import com.jalderel.ai.R
import com.jalderel.ai.mvi.Command
import kotlinx.coroutines.flow.FlowCollector

/** mode 0：收集状态并渲染视图；其他：将命令交给命令处理器。 */
class TaskCenterStateCollector(
    private val owner: TaskCenterView,
    private val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val state = value as TaskCenterState
                val filter = state.filter
                val isRefreshing = state.isRefreshing
                val isLoading = state.isLoading
                val items = state.tasks
                val root = owner.root
                val activeBackground = ContextCompat.getDrawable(root.context, R.drawable.bg_task_tab_active)
                val activeColor = ContextCompat.getColor(root.context, R.color.task_accent_text)
                val inactiveColor = ContextCompat.getColor(root.context, R.color.task_meta)
                // Exactly one tab is active for the three known filters; any other filter string
                // leaves all three inactive.
                TaskCenterView.applyTabStyle(activeBackground, activeColor, inactiveColor, owner.allTab, filter == "all")
                TaskCenterView.applyTabStyle(activeBackground, activeColor, inactiveColor, owner.inProgressTab, filter == "in_progress")
                TaskCenterView.applyTabStyle(activeBackground, activeColor, inactiveColor, owner.completedTab, filter == "completed")
                val subtitle = owner.emptySubtitle
                // Only completed has its own empty texts; all and in_progress both show the timer
                // icon and the in-progress texts.
                val completed = filter == "completed"
                owner.emptyIcon.setImageResource(if (completed) R.drawable.ic_lucide_badge_check else R.drawable.ic_lucide_timer)
                owner.emptyTitle.setText(if (completed) R.string.task_empty_completed_title else R.string.task_empty_in_progress_title)
                subtitle.setText(if (completed) R.string.task_empty_completed_subtitle else R.string.task_empty_in_progress_subtitle)
                // 空态副标题宽度(dp)
                val widthDp = if (completed) 260 else 270
                val layoutParams = subtitle.layoutParams
                // Converts dp to px: 260 dp at density 3.0 gives 780 px, and toInt drops any
                // fraction.
                layoutParams.width = (widthDp * root.resources.displayMetrics.density).toInt()
                subtitle.layoutParams = layoutParams
                owner.loadingProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
                owner.swipeRefresh.isRefreshing = isRefreshing
                owner.loadMoreProgress.visibility = if (state.isLoadingMore) View.VISIBLE else View.GONE
                // A copy is submitted, so later changes to state.tasks cannot alter the list the
                // adapter diffs.
                owner.taskAdapter.submitList(items.toList())
                // 没有更多且列表非空时显示列表末尾提示
                val footerAdapter = owner.loadMoreAdapter
                val newState = if (!state.hasMore && items.isNotEmpty()) FooterState.END else FooterState.HIDDEN
                val oldState = footerAdapter.state
                // The footer has at most one row, at position 0, so a state change maps to an
                // insert, a remove, or an in-place update when it stays visible; an unchanged
                // state notifies nothing.
                if (oldState != newState) {
                    val wasVisible = oldState != FooterState.HIDDEN
                    val isVisible = newState != FooterState.HIDDEN
                    footerAdapter.state = newState
                    if (!wasVisible && isVisible) {
                        footerAdapter.notifyItemInserted(0)
                    } else if (wasVisible && !isVisible) {
                        footerAdapter.notifyItemRemoved(0)
                    } else {
                        footerAdapter.notifyItemChanged(0)
                    }
                }
                // isLoadingMore is not checked here, only the first-load and refresh flags.
                owner.emptyLayout.visibility =
                    if (!isLoading && !isRefreshing && items.isEmpty()) View.VISIBLE else View.GONE
            }
            else -> {
                val cmd = value as Command
                // Commands that are not TaskCenterCommand are dropped without effect.
                if (cmd is TaskCenterCommand) {
                    owner.executor.handleCommand(cmd)
                }
            }
        }
    }
}
