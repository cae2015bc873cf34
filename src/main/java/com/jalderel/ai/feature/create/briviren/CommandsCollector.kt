/*
 * Routes each command emitted by the activity store to its handler: restoring a flow, syncing its
 * status, retrying a task, or starting and stopping polling on the activity.
 */
package com.jalderel.ai.feature.create.briviren

class CommandsCollector internal constructor(
    private val activity: BriviRenTaskActivity,
) {
    suspend fun run() {
        // collect suspends for as long as the commands flow runs, and each handler runs inside the
        // lambda, so a slow network call delays the next command.
        activity.store.commands.collect { command ->
            when (command) {
                is BriviRenTaskCommand.RestoreFlow -> FlowTaskRestorer(
                    activity,
                    command.flowUuid
                ).run()

                is BriviRenTaskCommand.SyncFlowStatus -> FlowTaskSyncer(
                    activity,
                    command.flowUuid
                ).run()

                BriviRenTaskCommand.StartPolling -> activity.startPolling()
                // Stopping only cancels the current job, and a null pollingJob makes this command
                // do nothing.
                BriviRenTaskCommand.StopPolling ->
                    activity.pollingJob
                        ?.cancel()

                is BriviRenTaskCommand.RetryTask -> TaskRetryer(
                    activity,
                    command.taskId
                ).run()
            }
        }
    }
}
