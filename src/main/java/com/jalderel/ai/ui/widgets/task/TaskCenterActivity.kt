/*
 * Hosts the task center screen: it inflates the layout, wires the top bar's back button to finish,
 * and hands a shared store, a command handler and a navigator to TaskCenterView. That view then
 * binds, starting on the tab named by the intent.
 */
package com.jalderel.ai.ui.widgets.task

import android.os.Bundle
import androidx.activity.viewModels
import adaptive.AdaptiveLayoutConfig
import com.jalderel.ai.R
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import com.jalderel.ai.ui.widgets.topbar.AppTopBar
import navigation.NavigatorHolder

class TaskCenterActivity : AdaptiveBaseActivity() {
    private val store by viewModels<TaskCenterStore>()
    /**
     * Both providers are built once, on first use, under a lock.
     */
    private val service by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        TaskCenterServiceProvider(this).invoke()
    }
    private val repository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        TaskCenterViewModelLazy(this).invoke() as NavigatorHolder
    }

    override val insetsPolicy: AdaptiveLayoutConfig
        get() = AdaptiveLayoutConfig(insetsApplyToContent = true, disableFlags = 12)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_center)
        findViewById<AppTopBar>(R.id.topBar).setOnBackClick { finish() }

        // Without a task_filter extra the screen opens on the all tab.
        val initialTab = intent.getStringExtra("task_filter")
            ?: "all"

        // The same store instance feeds the view and the command handler.
        TaskCenterView(
            root = findViewById(R.id.task_center_content),
            store = store,
            executor = TaskCenterCommandHandler(store = store, taskService = service),
            appRouter = repository,
            fragmentManager = supportFragmentManager,
            lifecycleOwner = this,
            onEmptyCreate = { finish() },
        ).bind(initialTab)
    }
}
