/*
 * Passes every handoff UI state to a FastMusicHandoffCollector bound to this activity, with no
 * lifecycle gate here.
 */
package com.jalderel.ai.feature.create.mvagent

internal suspend fun MvAgentActivity.observeStateFlowCoroutine() {
    handoffViewModel.uiStateFlow.collect(FastMusicHandoffCollector(this))
}
