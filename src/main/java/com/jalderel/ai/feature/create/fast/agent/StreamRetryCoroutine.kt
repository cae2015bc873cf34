package com.jalderel.ai.feature.create.fast.agent

import kotlinx.coroutines.delay

/**
 * Follow-up syncs of [threadId] spaced by fixed delays: two live syncs, a history sync and a
 * final sync. Skipped when [generation] is not current at the start.
 */
internal suspend fun FastAgentViewModel.streamRetry(threadId: String, generation: Long) {
    // Generation is checked only here. Later steps receive it but are not gated by this function.
    if (!isCurrentGeneration(threadId, generation)) return
    liveSync(threadId, generation)
    // The delays total 5 seconds before the final sync: 800 ms, 1200 ms, then 3000 ms.
    delay(800L)
    liveSync(threadId, generation)
    delay(1_200L)
    historySync(threadId, generation)
    delay(3_000L)
    syncHistory(threadId, generation)
}
