/*
 * Passes each command from the view model's flow to a CommandCollector.
 */
package com.jalderel.ai.ui.widgets.generation

internal suspend fun collectCommands(activity: BaseGenerationActivity) {
    activity.viewModel.commands.collect(CommandCollector(activity))
}
