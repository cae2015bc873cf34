/*
 * Resolves NavigatorHolder from the activity's Koin scope on each invocation and returns it
 * untyped as Any?.
 */
package com.jalderel.ai.feature.create.mvagent

import navigation.NavigatorHolder
import org.koin.android.ext.android.getKoinScope

internal class MvAgentKoinGetter(private val activity: MvAgentActivity) : () -> Any? {

    override fun invoke(): Any? = activity.getKoinScope().get(NavigatorHolder::class)
}
