/*
 * Holds the latest stage index and per-key activity statuses used when presenting agent activity.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastActivityStatus

data class FastAgentActivityPresentationContext(
    val latestStageIndex: Int?,
    val latestStageStatuses: Map<String, FastActivityStatus>,
)

typealias FastAgentPresentationContext = FastAgentActivityPresentationContext
