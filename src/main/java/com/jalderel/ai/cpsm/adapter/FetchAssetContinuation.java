/*
 * Resumption frame for AssetFetcher.fetch. When resumed, it records the incoming value in result,
 * sets the sign bit of label and calls fetch again with itself as the continuation.
 */
package com.jalderel.ai.cpsm.adapter;

import coroutines.ContinuationCallback;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import results.Result;

public final class FetchAssetContinuation extends ContinuationCallback {
    Object L$0;
    int label;
    Object result;
    final AssetFetcher this$0;

    public FetchAssetContinuation(AssetFetcher assetFetcher, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.this$0 = assetFetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        obj = this.this$0.fetch(null, this);
        if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj;
        }
        // A value that returns without suspending is wrapped in a Result. The suspension marker is
        // passed back unwrapped, so the caller knows to wait.
        return new Result(obj);
    }
}
