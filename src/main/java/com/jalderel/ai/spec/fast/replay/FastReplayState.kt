/*
 * Closed set of replay states: preparing, ready with a replay, or unavailable or build-failed,
 * each carrying an error.
 */
package com.jalderel.ai.spec.fast.replay

internal sealed interface FastReplayState {
    data object Preparing : FastReplayState

    data class Ready(val replay: FastReplay) : FastReplayState

    data class Unavailable(val error: FastReplayError) : FastReplayState

    data class BuildFailed(val error: FastReplayError) : FastReplayState
}
