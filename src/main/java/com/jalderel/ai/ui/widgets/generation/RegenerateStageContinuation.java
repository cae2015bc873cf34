/*
 * Resume object for BaseGenerationActivity.regenerateStage, holding the activity, the resume label
 * and the last result.
 */
package com.jalderel.ai.ui.widgets.generation;

import kotlin.coroutines.Continuation;

public final class RegenerateStageContinuation extends ga.c_2 {

    int savedInt0;

    Object savedObject0;

    int label;

    Object result;

    final BaseGenerationActivity activity;

    public RegenerateStageContinuation(BaseGenerationActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label leaves its lower bits unchanged; this object, with its
        // stored result, is then handed back to regenerateStage.
        this.label |= Integer.MIN_VALUE;
        return BaseGenerationActivity.regenerateStage(activity, 0, this);
    }
}
