package com.jalderel.ai.feature.detail

/**
 * Suspends until the command flow ends or the caller is cancelled. Because emit suspends, commands
 * are handled one at a time, in order.
 */
suspend fun collectCommands(activity: WorkDetailActivity) {
    activity.store.commands.collect(CommandCollector(activity))
}
