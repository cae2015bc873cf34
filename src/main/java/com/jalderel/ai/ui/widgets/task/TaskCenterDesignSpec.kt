package com.jalderel.ai.ui.widgets.task

/** The task center's filter tabs, as the store's filter names them. */
object TaskCenterDesignSpec {
    const val TAB_ALL = "all"
    const val TAB_IN_PROGRESS = "in_progress"
    const val TAB_COMPLETED = "completed"
}
