/*
 * Resume object for BaseGenerationActivity.pollTask, holding the activity, the resume label, the
 * last result and several saved fields.
 */
package com.jalderel.ai.ui.widgets.generation;

import kotlin.coroutines.Continuation;

public final class PollingContinuation extends ga.c_2 {

    int savedInt0;

    int savedInt1;

    int savedInt2;

    int savedInt3;

    long savedLong0;

    Object savedObject0;

    int label;

    Object result;

    final BaseGenerationActivity activity;

    public PollingContinuation(BaseGenerationActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The resumed value is stored first, then pollTask is re-entered with this same object;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit, so the lower bits of label are kept.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return BaseGenerationActivity.pollTask(activity, this);
    }
}
