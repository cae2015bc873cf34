/*
 * Function that returns the activity's view model store.
 */
package com.jalderel.ai.ui.widgets.task

class TaskCenterViewModelStoreProvider(private val activity: TaskCenterActivity) :
    Function0<Any>
{
    override fun invoke(): Any
    {
        return activity.viewModelStore
    }
}
