/*
 * Keeps the result, resume position and three object fields for the activity's fetchMore, so that
 * the call can be resumed.
 */
package com.jalderel.ai.feature.create.onbeat.template;

import coroutine.ContinuationBase;

import kotlin.coroutines.Continuation;

/**
 * Suspension state of OnbeatTemplateActivity.fetchMore.
 */
public final class FetchMoreContinuation extends ContinuationBase {
    Object L$0;
    Object L$1;
    Object L$2;
    int label;
    final OnbeatTemplateActivity this$0;
    Object result;


    public FetchMoreContinuation(OnbeatTemplateActivity onbeatTemplateActivity, Continuation continuation) {

        super(continuation);
        this.this$0 = onbeatTemplateActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // On re-entry, the effects type id and the anchor are passed as null, and this object,
        // with its stored result and label, goes in as the continuation.
        return OnbeatTemplateActivity.fetchMore(this.this$0, null, null, this);
    }
}
