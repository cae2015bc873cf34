/*
 * Codes a replay failure can carry, and canRetry is true for just two of them.
 */
package com.jalderel.ai.spec.fast.replay

enum class FastReplayErrorCode {
    UNAUTHENTICATED,
    FORBIDDEN,
    NOT_REPLAYABLE,
    HISTORY_INCOMPLETE,
    UNSUPPORTED_VERSION,
    PAYLOAD_TOO_LARGE,
    BUILD_FAILED,
    UNAVAILABLE,
}
