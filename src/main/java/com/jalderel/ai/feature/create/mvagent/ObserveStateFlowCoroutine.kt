package com.jalderel.ai.feature.create.mvagent

/**
 * Not lifecycle-gated, so collection runs for as long as the calling coroutine does.
 */
internal suspend fun MvAgentActivity.observeStateFlowCoroutine() {
    n().f.collect(::handleAgentUpdate)
}
