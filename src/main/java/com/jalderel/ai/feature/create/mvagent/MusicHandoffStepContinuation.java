/*
 * Suspension state for FastMusicHandoffViewModel.runUpload: a long, two object spill slots and
 * label carry its locals between suspensions. invokeSuspend re-enters runUpload with this object
 * and passes its return value straight back.
 */
package com.jalderel.ai.feature.create.mvagent;

import coroutines.ContinuationCallback;

public final class MusicHandoffStepContinuation extends ContinuationCallback {
    long spilledLong;
    Object spilledObject0;
    Object spilledObject1;
    int label;
    Object result;

    final FastMusicHandoffViewModel viewModel;

    public MusicHandoffStepContinuation(FastMusicHandoffViewModel fastMusicHandoffViewModel, ContinuationCallback continuation) {
        super(continuation);
        this.viewModel = fastMusicHandoffViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return FastMusicHandoffViewModel.runUpload(this.viewModel, null, this);
    }
}
