package com.jalderel.ai.ui.widgets.task

import com.jalderel.ai.mvi.SideEffect

/**
 * TaskCenter 副作用定义
 *
 * 副作用用于触发一次性的UI响应，如导航、Toast提示等。
 */
sealed class TaskCenterSideEffect : SideEffect {

    /**
     * 跳转到结果页
     *
     * @property taskId 要查看结果的任务 ID
     * @property resultUrl 任务的结果 URL（可选）
     */
    data class NavigateToResult(
        val taskId: String,
        val resultUrl: String?
    ) : TaskCenterSideEffect()

    /**
     * 展示 Toast 提示
     *
     * @property message 要显示的消息内容
     */
    data class ShowToast(val message: String) : TaskCenterSideEffect()
}
