/*
 * Keeps the result, resume position and two object fields for the activity's fetchTemplates, so
 * that the call can be resumed.
 */
package com.jalderel.ai.feature.create.onbeat.template;

import coroutine.ContinuationBase;

import kotlin.coroutines.Continuation;

/**
 * Suspension state of OnbeatTemplateActivity.fetchTemplates.
 */
public final class FetchTemplatesContinuation extends ContinuationBase {
    Object L$0;
    Object L$1;
    int label;
    final OnbeatTemplateActivity this$0;
    Object result;


    public FetchTemplatesContinuation(OnbeatTemplateActivity onbeatTemplateActivity, Continuation continuation) {

        super(continuation);
        this.this$0 = onbeatTemplateActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // On re-entry, the effects type id is passed as null, and this object, with its stored
        // result and label, goes in as the continuation.
        return OnbeatTemplateActivity.fetchTemplates(this.this$0, null, this);
    }
}
