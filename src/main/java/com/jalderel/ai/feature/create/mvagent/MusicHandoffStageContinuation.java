/*
 * Holds the suspended state of FastMusicHandoffViewModel.runUrlImport. invokeSuspend stores the
 * resumed value, sets the top bit of label and calls runUrlImport again with this object. It
 * returns whatever that call returns, including the suspension marker, without wrapping it.
 */
package com.jalderel.ai.feature.create.mvagent;

import coroutines.ContinuationCallback;

public final class MusicHandoffStageContinuation extends ContinuationCallback {
    long spilledLong;
    Object spilledObject0;
    Object spilledObject1;
    Object spilledObject2;
    int label;
    Object result;

    final FastMusicHandoffViewModel viewModel;

    public MusicHandoffStageContinuation(FastMusicHandoffViewModel fastMusicHandoffViewModel, ContinuationCallback continuation) {
        super(continuation);
        this.viewModel = fastMusicHandoffViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return FastMusicHandoffViewModel.runUrlImport(this.viewModel, null, this);
    }
}
