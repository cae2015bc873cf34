package com.jalderel.ai.ui.widgets.task

import android.os.Bundle
import androidx.activity.viewModels
import adaptive.AdaptiveLayoutConfig
import com.jalderel.ai.R
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import com.jalderel.ai.ui.widgets.topbar.AppTopBar
import navigator.NavigatorHolder

class TaskCenterActivity : AdaptiveBaseActivity() {
    private val store by viewModels<TaskCenterStore>()
    private val service by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Resolved on first access, which is the handler construction in onCreate, so the service
        // must already be registered.
        ServiceLocator.taskCenterService.get("TaskCenterService 未初始化，请先注入")
    }
    private val repository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        NavigatorHolder.dbNavigator
    }

    override fun getInsetsPolicy(): AdaptiveLayoutConfig {
        return AdaptiveLayoutConfig(insetsApplyToContent = true, disableFlags = 12)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_center)
        findViewById<AppTopBar>(R.id.topBar).onBackClick = { finish() }

        // Without a "task_filter" extra the screen opens on the "all" tab.
        val initialTab = intent.getStringExtra("task_filter")
            ?: "all"

        // The view is bound once per activity creation, so a recreation binds a fresh instance.
        TaskCenterView(
            contentRoot = findViewById(R.id.task_center_content),
            store = store,
            handler = TaskCenterCommandHandler(repository = store, service = service),
            repository = repository,
            fragmentManager = supportFragmentManager,
            activity = this,
            onFinish = { finish() },
        ).bind(initialTab)
    }
}
