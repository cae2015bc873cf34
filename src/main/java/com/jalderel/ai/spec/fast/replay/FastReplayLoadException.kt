package com.jalderel.ai.spec.fast.replay

/**
 * Thrown when a replay bundle fails to load.
 * The typed [replayError] describes the failure.
 */
class FastReplayLoadException(val replayError: FastReplayError) : Exception(replayError.reason)
