/*
 * Holds the suspended state of the static MvAgentGenerationViewModel.collectCancel. It keeps one
 * int and two object slots across suspensions, and on resumption it calls collectCancel again with
 * the owning view model and this object.
 */
package com.jalderel.ai.feature.create.mv.generation;

import coroutines.ContinuationCallback;

public final class ViewModelSuspendContinuation extends ContinuationCallback {
    int savedInt;
    Object savedState0;
    Object savedState1;
    int label;
    Object result;
    final MvAgentGenerationViewModel viewModel;

    public ViewModelSuspendContinuation(MvAgentGenerationViewModel mvAgentGenerationViewModel, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.viewModel = mvAgentGenerationViewModel;
    }

    /**
     * Passes the stored view model explicitly because collectCancel is static. The null argument
     * is not needed, since the saved slots carry the call's state.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this frame as resuming, so collectCancel continues from it instead of
        // starting a new call.
        this.label |= Integer.MIN_VALUE;
        return MvAgentGenerationViewModel.collectCancel(this.viewModel, null, this);
    }
}
