/*
 * Holds the suspended state of FastReferenceEditController.pollOperation. The spilled fields keep
 * values across suspension, label records progress, and result keeps the value delivered on
 * resumption.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import coroutines.ContinuationCallback;

public final class PollContinuation extends ContinuationCallback {
    Object spilled0;
    Object spilled1;
    Object spilled2;
    Object spilled3;
    int label;
    Object result;
    final FastReferenceEditController controller;

    public PollContinuation(FastReferenceEditController controller, ContinuationCallback continuation) {
        super(continuation);
        this.controller = controller;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit is set on label before pollOperation is re-entered with null arguments and
        // this object, so resumed work can draw only on state stored here.
        this.label |= Integer.MIN_VALUE;
        return FastReferenceEditController.pollOperation(this.controller, null, null, this);
    }
}
