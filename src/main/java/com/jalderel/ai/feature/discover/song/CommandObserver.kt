/*
 * Sends every command from viewModel.commands to a CommandCollector bound to this activity.
 */
package com.jalderel.ai.feature.discover.song

internal suspend fun SongDetailActivity.observeCommands() {
    viewModel.commands.collect(CommandCollector(this))
}
