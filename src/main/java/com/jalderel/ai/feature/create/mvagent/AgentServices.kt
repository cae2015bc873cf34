/*
 * Holds one agent service for dance and one for storyboards, and picks one by kind: DANCE gets the
 * dance service, and every other kind gets the storyboard service.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.agent.FastAgentService

class AgentServices(
    val storyboard: FastAgentService,
    val dance: FastAgentService,
) {
    fun serviceFor(kind: FastAgentKind): FastAgentService = if (kind == FastAgentKind.DANCE) dance else storyboard
}
