package com.jalderel.ai.feature.create.fast.agent

// Reloads the thread until no further retry was requested for this generation.
internal suspend fun FastAgentViewModel.retryThreadCoroutine(threadId: String, generation: Long) {
    while (true) {
        // Cleared first, so only a request made during this load repeats it.
        retryPending = false
        loadThread(threadId, generation)
        if (!retryPending || !isRetryPending(threadId, generation)) break
    }
}
