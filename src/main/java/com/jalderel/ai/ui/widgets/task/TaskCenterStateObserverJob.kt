/*
 * Renders every store state through a mode-0 TaskCenterStateCollector while observe() is
 * suspended.
 */
package com.jalderel.ai.ui.widgets.task

class TaskCenterStateObserverJob(
    private val owner: TaskCenterView
) {
    suspend fun observe() {
        owner.store.state.collect(TaskCenterStateCollector(owner, 0))
    }
}
