/*
 * Replay failure with a code and reason, where only UNAVAILABLE and BUILD_FAILED count as
 * retryable.
 */
package com.jalderel.ai.spec.fast.replay

data class FastReplayError(
    val code: FastReplayErrorCode,
    val reason: String,
) {
    val canRetry: Boolean
        get() = code == FastReplayErrorCode.UNAVAILABLE || code == FastReplayErrorCode.BUILD_FAILED
}
