package com.jalderel.ai.feature.create.mvagent

import org.koin.android.ext.android.getKoinScope

/**
 * Resolves AgentViewModel from the activity's Koin scope and returns it untyped.
 */
internal class AgentViewModelGetter(private val activity: MvAgentActivity) : () -> Any? {

    override fun invoke(): Any? = activity.getKoinScope().get(AgentViewModel::class)
}
