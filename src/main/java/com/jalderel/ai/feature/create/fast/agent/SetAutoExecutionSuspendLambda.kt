package com.jalderel.ai.feature.create.fast.agent

// Applies the new auto mode on success and reloads the session; restores the previous value on failure.
suspend fun setAutoExecutionSuspend(
    self: FastAgentViewModel,
    threadId: String,
    enabled: Boolean,
    generation: Long,
    previous: Boolean?
) {
    // Reload runs only on success; failure restores the previous value, possibly null, with the
    // error message.
    self.agentService.setAutoExecution(threadId, enabled)
        .onSuccess { self.applyAutoChanged(threadId, generation, AutoChanged(enabled, false, null)); self.reloadSession(threadId, generation) }
        .onFailure { self.applyAutoChanged(threadId, generation, AutoChanged(previous, false, it.message)) }
}
