/*
 * Feeds the toggle store's enabled flow into TemplateUiCollector mode 0, the mute handler; the
 * Nothing return type means it never returns normally.
 */
package com.jalderel.ai.feature.create.onbeat.template

internal class LoadingStateCollector(
    private val activity: OnbeatTemplateActivity,
) {
    suspend operator fun invoke(): Nothing = activity.toggleStore.value.enabled.collect(TemplateUiCollector(activity, 0))
}
