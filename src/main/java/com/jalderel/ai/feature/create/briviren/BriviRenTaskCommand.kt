/*
 * Sealed set of task commands: query or restore by flow UUID, start or stop polling, and retry a
 * task by its id.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.mvi.Command

sealed class BriviRenTaskCommand : Command {
    data class Query(
        val flowUuid: String,
    ) : BriviRenTaskCommand()

    data object StopPolling : BriviRenTaskCommand()

    data object StartPolling : BriviRenTaskCommand()

    data class Retry(
        val taskId: String,
    ) : BriviRenTaskCommand()

    data class Restore(
        val flowUuid: String,
    ) : BriviRenTaskCommand()
}
