/*
 * Keeps the suspended state of FastWorkspaceHostFragment.resolveWatermarkFlag in its spilled
 * fields, label and result, so the call can resume on the same fragment.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import coroutines.ContinuationCallback;

public final class ResolveWatermarkFlagContinuation extends ContinuationCallback {
    Object spilled0;
    Object spilled1;
    Object spilled2;
    int label;
    Object result;
    final FastWorkspaceHostFragment fragment;

    public ResolveWatermarkFlagContinuation(FastWorkspaceHostFragment fragment, ContinuationCallback continuation) {
        super(continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is set on label before re-entering resolveWatermarkFlag with null arguments
        // and this object as its continuation.
        this.label |= Integer.MIN_VALUE;
        return this.fragment.resolveWatermarkFlag(null, null, this);
    }
}
