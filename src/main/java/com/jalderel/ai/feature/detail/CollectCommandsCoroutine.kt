package com.jalderel.ai.feature.detail

/**
 * Suspends until the command flow ends or the caller is cancelled. Because emit suspends, commands
 * are handled one at a time, in order.
 */
suspend fun collectCommands(activity: WorkDetailActivity) {
    activity.store.commands.collect(CommandCollector(activity))
}

/** Runs [collectCommands] for the activity; started while the activity is at least STARTED. */
class CollectCommandsCoroutine(private val activity: WorkDetailActivity) {
    suspend fun run() = collectCommands(activity)
}
