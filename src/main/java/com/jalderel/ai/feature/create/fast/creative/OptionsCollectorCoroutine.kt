/*
 * Suspends while passing each viewModel.state value to a SessionStateCollector created with 1.
 */
package com.jalderel.ai.feature.create.fast.creative

/**
 * Suspend worker for [launchOptionsCollector].
 */
internal suspend fun FastCreativeFourCardSheetDialogFragment.collectOptionsState() {
    viewModel.state.collect(SessionStateCollector(this, 1))
}
