/*
 * Each invoke resolves a NavigatorHolder from the activity's Koin scope, with no qualifier or
 * parameters because init sets both to null. The activity is the ComponentCallbacks that supplies
 * that scope.
 */
package com.jalderel.ai.ui.widgets.task

import android.content.ComponentCallbacks
import navigation.NavigatorHolder
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TaskCenterViewModelLazy(activity: TaskCenterActivity) : Function0<Any>
{
    private val thisInject: ComponentCallbacks = activity
    private val qualifier: Qualifier?
    private val parameters: (() -> ParametersHolder)?

    init
    {
        qualifier = null
        parameters = null
    }

    override fun invoke(): Any
    {
        return thisInject.getKoinScope().get(NavigatorHolder::class, qualifier, parameters)
    }
}
