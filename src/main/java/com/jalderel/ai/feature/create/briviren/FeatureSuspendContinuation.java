/*
 * Holds the suspended state of BriviRenImageUploader.uploadImage between resumptions. The saved
 * fields keep values across a suspension, and label records where to continue. On resume it stores
 * the result and calls uploadImage again with itself.
 */
package com.jalderel.ai.feature.create.briviren;

import java.io.Serializable;

public final class FeatureSuspendContinuation extends continuation.ContinuationCallback {
    final BriviRenImageUploader uploader;
    int savedInt;
    Object savedObject0;
    Object savedObject1;
    Object savedObject2;
    Object savedObject3;
    int label;
    Object result;

    public FeatureSuspendContinuation(BriviRenImageUploader photokaraokeimageuploader, continuation.ContinuationCallback continuation) {
        super(continuation);
        this.uploader = photokaraokeimageuploader;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, which uploadImage can test to tell a re-entry from a first
        // call.
        this.label |= Integer.MIN_VALUE;
        Serializable obj2 = this.uploader.uploadImage(null, null, this);
        // COROUTINE_SUSPENDED is passed back unchanged; any other value is wrapped in a Result.
        if (obj2 == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return obj2;
        }
        return new result.Result(obj2);
    }
}
