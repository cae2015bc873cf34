package com.jalderel.ai.feature.create.fast.agent

/**
 * A null latestStageIndex is kept apart from index 0.
 */
data class FastAgentActivityPresentationContext(
    val latestStageIndex: Int?,
    val latestStageStatuses: Map<String, FastStageStatus>,
)
