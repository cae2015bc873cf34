/*
 * Resumption frame for AssetLoader.load. invokeSuspend stores the resumed value in result, sets
 * the sign bit of label, and re-enters load with null and this frame. It returns whatever load
 * returns.
 */
package com.jalderel.ai.sync.internal;

import coroutines.ContinuationCallback;

public final class FastCreativeAdapter extends ContinuationCallback {
    Object L$0;
    Object L$1;
    int label;
    Object result;
    final AssetLoader this$0;

    public FastCreativeAdapter(AssetLoader assetLoader, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.this$0 = assetLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.load(null, this);
    }
}
