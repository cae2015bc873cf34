/*
 * Loads a work by passing this view model and the work id to pollMergeTask.
 */
package com.jalderel.ai.feature.create.onbeat.generation

internal suspend fun OnbeatGenerationViewModel.loadWork(workId: String) {
    pollMergeTask(this, workId)
}
