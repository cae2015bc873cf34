/*
 * Holds the suspended state of MvAgentGenerationViewModel.buildMergeConfig, chained to the
 * caller's ContinuationCallback. invokeSuspend records the resumed value and calls
 * buildMergeConfig again with this object.
 */
package com.jalderel.ai.feature.create.mv.generation;

import coroutines.ContinuationCallback;

public final class ViewModelContinuation extends ContinuationCallback {
    Object savedState0;
    Object savedState1;
    Object savedState2;
    Object savedState3;
    int label;
    Object result;
    final MvAgentGenerationViewModel viewModel;

    public ViewModelContinuation(MvAgentGenerationViewModel mvAgentGenerationViewModel, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.viewModel = mvAgentGenerationViewModel;
    }

    /**
     * Passes null for the first argument because the resumed call reads what it needs from the
     * four saved fields.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this frame as resuming, so buildMergeConfig reuses it rather than
        // allocating another.
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.buildMergeConfig(null, this);
    }
}
