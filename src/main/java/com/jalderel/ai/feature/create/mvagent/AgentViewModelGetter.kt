/*
 * Resolves FastAgentViewModel, imported as AgentViewModel, from the activity's Koin scope each
 * time it is invoked, and returns it untyped as Any?.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.feature.create.fast.agent.FastAgentViewModel as AgentViewModel
import org.koin.android.ext.android.getKoinScope

internal class AgentViewModelGetter(private val activity: MvAgentActivity) : () -> Any? {

    override fun invoke(): Any? = activity.getKoinScope().get(AgentViewModel::class)
}
