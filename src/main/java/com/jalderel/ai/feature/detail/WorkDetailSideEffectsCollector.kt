/*
 * Collects view-model side effects, passing each one to a fresh WorkDetailSideEffectCollector.
 */
package com.jalderel.ai.feature.detail

class WorkDetailSideEffectsCollector(
    private val activity: WorkDetailActivity
) {
    suspend fun run() {
        activity.viewModel.sideEffects.collect(WorkDetailSideEffectCollector(activity))
    }
}
