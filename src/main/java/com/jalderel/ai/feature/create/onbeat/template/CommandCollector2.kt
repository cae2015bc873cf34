/*
 * Collects the view model's commands flow into a CommandCollector built for the same activity.
 */
package com.jalderel.ai.feature.create.onbeat.template

internal class CommandCollector2(
    private val activity: OnbeatTemplateActivity,
) {
    suspend operator fun invoke() = activity.viewModel.commands.collect(CommandCollector(activity))
}
