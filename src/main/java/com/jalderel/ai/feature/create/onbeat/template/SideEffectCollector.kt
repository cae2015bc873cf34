/*
 * Feeds the view model's side effects into TemplateUiCollector mode 2, which navigates or shows a
 * toast.
 */
package com.jalderel.ai.feature.create.onbeat.template

internal class SideEffectCollector(
    private val activity: OnbeatTemplateActivity,
) {
    suspend operator fun invoke() = activity.viewModel.sideEffects.collect(TemplateUiCollector(activity, 2))
}
