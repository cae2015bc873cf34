package com.jalderel.ai.spec.fast.replay

/**
 * Read contract for loading the replay bundle of a thread.
 */
interface FastReplayService {
    /**
     * Suspends, so call it from a coroutine or another suspend function.
     */
    suspend fun load(threadId: String): Result<FastReplay>
}
