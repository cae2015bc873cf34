/*
 * Supplies a TaskCenterService on demand, resolving it from the activity's Koin scope each time
 * the function is invoked.
 */
package com.jalderel.ai.ui.widgets.task

import com.jalderel.ai.spec.task.TaskCenterService
import org.koin.android.ext.android.getKoinScope

class TaskCenterServiceProvider(
    private val activity: TaskCenterActivity
) : () -> TaskCenterService {
    override fun invoke(): TaskCenterService =
        activity.getKoinScope().get<TaskCenterService>()
}
