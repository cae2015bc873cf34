/*
 * Renders each view model state through TemplateUiCollector mode 1; the Nothing return type means
 * it never returns normally.
 */
package com.jalderel.ai.feature.create.onbeat.template

internal class TemplateStateCollector(
    private val activity: OnbeatTemplateActivity,
) {
    suspend operator fun invoke(): Nothing = activity.viewModel.state.collect(TemplateUiCollector(activity, 1))
}
