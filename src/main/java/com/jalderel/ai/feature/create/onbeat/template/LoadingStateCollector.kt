package com.jalderel.ai.feature.create.onbeat.template

internal class LoadingStateCollector(
    private val activity: OnbeatTemplateActivity,
) {
    /**
     * Each isLoading value goes to mode 0, which casts it to Boolean as the muted flag.
     */
    suspend operator fun invoke() = activity.defaultClock.value.isLoading.collect(TemplateUiCollector(activity, 0))
}
