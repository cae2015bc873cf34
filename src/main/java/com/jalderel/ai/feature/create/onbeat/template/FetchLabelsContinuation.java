/*
 * Keeps the result and resume position of the activity's fetchLabels, so that the call can be
 * resumed.
 */
package com.jalderel.ai.feature.create.onbeat.template;

import coroutine.ContinuationBase;

import kotlin.coroutines.Continuation;

/**
 * Suspension state of OnbeatTemplateActivity.fetchLabels.
 */
public final class FetchLabelsContinuation extends ContinuationBase {
    int label;
    final OnbeatTemplateActivity this$0;
    Object result;


    public FetchLabelsContinuation(OnbeatTemplateActivity onbeatTemplateActivity, Continuation continuation) {

        super(continuation);
        this.this$0 = onbeatTemplateActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps the lower bits, e.g. 2 becomes -2147483646.
        // fetchLabels is then re-entered with this object as its continuation.
        this.label |= Integer.MIN_VALUE;
        return OnbeatTemplateActivity.fetchLabels(this.this$0, this);
    }
}
