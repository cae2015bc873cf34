/*
 * Renders the task center screen and turns user input into store intents. bind wires the filter
 * tabs, pull-to-refresh, the empty-state button and the scroll listener. While the owner is at
 * least STARTED, it then collects three store streams: state redraws the tabs, progress, list and
 * empty layout; side effects go to SideEffectCollector; commands go to the command handler. The
 * store, root and appRouter are public, and the scroll listener and side-effect collector read
 * them. bind ends by sending the initial filter.
 */
package com.jalderel.ai.ui.widgets.task

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalderel.ai.R
import kotlinx.coroutines.launch
import navigation.NavigatorHolder as AppRouter

/**
 * 任务中心 MVI 显示层：绑定任务列表展示、任务操作 Sheet、分组筛选
 */
class TaskCenterView(
    val root: View,
    val store: TaskCenterStore,
    private val executor: TaskCenterCommandHandler,
    val appRouter: AppRouter,
    private val fragmentManager: FragmentManager,
    private val lifecycleOwner: LifecycleOwner,
    private val onEmptyCreate: () -> Unit,
) {
    private val allTab: TextView
    private val inProgressTab: TextView
    private val completedTab: TextView
    private val taskList: RecyclerView
    private val emptyLayout: View
    private val emptyIcon: ImageView
    private val emptyTitle: TextView
    private val emptySubtitle: TextView
    private val emptyCreateButton: TextView
    private val loadingProgress: android.widget.ProgressBar
    private val loadMoreProgress: android.widget.ProgressBar
    private val swipeRefresh: SwipeRefreshLayout

    init {
        allTab = root.findViewById(R.id.tab_all)
        inProgressTab = root.findViewById(R.id.tab_in_progress)
        completedTab = root.findViewById(R.id.tab_completed)
        taskList = root.findViewById(R.id.rv_tasks)
        emptyLayout = root.findViewById(R.id.layout_empty)
        emptyIcon = root.findViewById(R.id.iv_empty_icon)
        emptyTitle = root.findViewById(R.id.tv_empty_title)
        emptySubtitle = root.findViewById(R.id.tv_empty_subtitle)
        emptyCreateButton = root.findViewById(R.id.btn_empty_create)
        loadingProgress = root.findViewById(R.id.progress_loading)
        loadMoreProgress = root.findViewById(R.id.load_more_progress)
        swipeRefresh = root.findViewById(R.id.swipe_refresh)
    }

    /**
     * The three callbacks share one action type, each holding this view and told apart by code: 0
     * for click, 1 for long click and 2 for the more button.
     */
    private val taskAdapter = TaskCardAdapter(
        onClick = TaskCenterItemClickAction(this, 0),
        onLongClick = TaskCenterItemClickAction(this, 1),
        onMore = TaskCenterItemClickAction(this, 2),
    )

    // 列表底部的加载更多项，默认隐藏
    private val loadMoreAdapter = TaskFooterAdapter().apply {
        // Stays hidden until a state with isLoadingMore switches it to LOADING.
        state = FooterState.HIDDEN
    }

    /**
     * Opens the actions sheet for one task, with title and meta passed as fragment arguments;
     * rename and delete reuse one action type with codes 0 and 1.
     */
    fun showTaskActions(task: TaskItem) {
        val label = TaskCreateTypeLabels.labelFor(
            task.createType, task.agentScheme, task.ext,
        )
        val subtitle = "$label · Updated recently"
        // A blank name falls back to the raw createType, so a task named "  " with createType "2"
        // gets the title "2".
        val displayName = task.name.ifBlank { task.createType }
        val sheet = TaskActionsSheet().apply {
            arguments = Bundle().apply {
                putString("title", displayName)
                putString("meta", subtitle)
            }
            onRename = TaskCenterDialogAction(this@TaskCenterView, task, 0)
            onDelete = TaskCenterDialogAction(this@TaskCenterView, task, 1)
        }
        sheet.show(fragmentManager, "task_actions")
    }

    /**
     * Each call adds another scroll listener and launches three more collectors on the owner's
     * lifecycle scope.
     */
    fun bind(initialFilter: String) {
        // 筛选标签
        allTab.setOnClickListener { store.send(TaskCenterUserIntent.SetFilter(TaskCenterDesignSpec.TAB_ALL)) }
        inProgressTab.setOnClickListener { store.send(TaskCenterUserIntent.SetFilter(TaskCenterDesignSpec.TAB_IN_PROGRESS)) }
        completedTab.setOnClickListener { store.send(TaskCenterUserIntent.SetFilter(TaskCenterDesignSpec.TAB_COMPLETED)) }

        // RecyclerView
        taskList.layoutManager = LinearLayoutManager(root.context)
        // The footer rows follow the tasks in one list, so any rows the footer adapter reports
        // count toward the itemCount that LoadMoreScrollListener checks.
        taskList.adapter = ConcatAdapter(taskAdapter, loadMoreAdapter)
        taskList.addOnScrollListener(LoadMoreScrollListener(this))

        // 下拉刷新
        swipeRefresh.setOnRefreshListener { store.send(TaskCenterUserIntent.Refresh) }

        // 空态创建按钮
        emptyCreateButton.setOnClickListener { onEmptyCreate() }

        // 状态订阅
        lifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the owner drops below STARTED and restarts on return,
            // so no view is touched while stopped.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                store.state.collect { state ->
                    // 筛选标签
                    val context = root.context
                    // The pill drawable and both colors are resolved again for each emitted state.
                    val activeBackground = context.getDrawable(R.drawable.tab_pill_bg_primary)
                    val activeColor: Int = context.getColor(R.color.on_surface)
                    val inactiveColor: Int = context.getColor(R.color.on_surface_variant)
                    applyTabStyle(activeBackground, activeColor, inactiveColor, allTab,
                        state.filter == TaskCenterDesignSpec.TAB_ALL)
                    applyTabStyle(activeBackground, activeColor, inactiveColor, inProgressTab,
                        state.filter == TaskCenterDesignSpec.TAB_IN_PROGRESS)
                    applyTabStyle(activeBackground, activeColor, inactiveColor, completedTab,
                        state.filter == TaskCenterDesignSpec.TAB_COMPLETED)

                    loadingProgress.visibility = if (state.isLoading) View.VISIBLE else View.GONE
                    // During a full load the list is hidden even if it still holds tasks. Once
                    // isLoading is false, 5 tasks show the list and 0 tasks show the empty layout
                    // instead.
                    taskList.visibility = if (!state.isLoading && state.tasks.isNotEmpty()) View.VISIBLE else View.GONE

                    loadMoreAdapter.state = if (state.isLoadingMore) FooterState.LOADING else FooterState.HIDDEN
                    // The footer state and the separate loadMoreProgress bar both follow
                    // isLoadingMore.
                    loadMoreProgress.visibility = if (state.isLoadingMore) View.VISIBLE else View.GONE

                    emptyLayout.visibility = if (!state.isLoading && state.tasks.isEmpty()) View.VISIBLE else View.GONE
                    // The empty texts are set whenever the list is empty, even while loading, so
                    // they are already in place when the empty layout appears.
                    if (state.tasks.isEmpty()) {
                        emptyIcon.setImageResource(R.drawable.task_empty_screen)
                        emptyTitle.text = root.context.getString(R.string.task_empty_title)
                        emptySubtitle.text = root.context.getString(R.string.task_empty_subtitle)
                        emptyCreateButton.text = root.context.getString(R.string.task_empty_create_btn)
                    }

                    // The whole current list is handed over on every emission, including an empty
                    // one.
                    taskAdapter.submitList(state.tasks)

                    // 刷新状态管理
                    if (swipeRefresh.isRefreshing && !state.isRefreshing) {
                        swipeRefresh.isRefreshing = false
                    } else if (state.isRefreshing) {
                        swipeRefresh.isRefreshing = true
                    }
                }
            }
        }

        // 副作用订阅
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A fresh SideEffectCollector is made each time collection restarts.
                store.sideEffects.collect(SideEffectCollector(this@TaskCenterView))
            }
        }

        // 命令订阅
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Commands are cast to TaskCenterCommand and handled in order inside this
                // coroutine, only while the owner is STARTED.
                store.commands.collect { command -> executor.handleCommand(command as TaskCenterCommand) }
            }
        }

        // Sent after every listener and subscription is set up, so the first load starts through
        // the store just as a tab click would.
        store.send(TaskCenterUserIntent.SetFilter(initialFilter))
    }

    companion object {
        /**
         * The active tab gets the pill background, the on_surface color and bold text; inactive
         * tabs lose the background and use on_surface_variant at normal weight.
         */
        @JvmStatic
        private fun applyTabStyle(
            activeBackground: Drawable?,
            activeColor: Int,
            inactiveColor: Int,
            tab: TextView,
            isActive: Boolean,
        ) {
            tab.background = if (isActive) activeBackground else null
            tab.setTextColor(if (isActive) activeColor else inactiveColor)
            tab.setTypeface(null, if (isActive) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
        }
    }
}
