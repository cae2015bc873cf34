/*
 * Binds each state the view model emits, suspending until the collection ends or is cancelled.
 */
package com.jalderel.ai.feature.create.fast.creative

suspend fun FastCreativeListSheetDialogFragment.collectOptions() {
    viewModel.state.collect { state ->
        bindState(state)
    }
}
