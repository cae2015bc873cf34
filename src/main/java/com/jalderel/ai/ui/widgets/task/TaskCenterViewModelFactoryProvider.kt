/*
 * Function that returns the activity's default view model provider factory.
 */
package com.jalderel.ai.ui.widgets.task

class TaskCenterViewModelFactoryProvider(private val activity: TaskCenterActivity) :
    Function0<Any>
{
    override fun invoke(): Any
    {
        return activity.defaultViewModelProviderFactory
    }
}
