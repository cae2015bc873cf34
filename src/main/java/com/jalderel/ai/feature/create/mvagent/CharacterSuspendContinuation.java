/*
 * Holds the suspended state of MvAgentCreateCoordinator.submitCreation. The spill fields keep its
 * locals across a suspension, label records where it resumes, and invokeSuspend re-enters that
 * method with this object.
 */
package com.jalderel.ai.feature.create.mvagent;

import coroutines.ContinuationCallback;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class CharacterSuspendContinuation extends ContinuationCallback {
    long spilledLong;
    Object spilledObject0;
    Object spilledObject1;
    Object spilledObject2;
    Object spilledObject3;
    Object spilledObject4;
    Object spilledObject5;
    int label;
    Object result;

    final MvAgentCreateCoordinator coordinator;

    public CharacterSuspendContinuation(MvAgentCreateCoordinator mvAgentCreateCoordinator, ContinuationCallback continuation) {
        super(continuation);
        this.coordinator = mvAgentCreateCoordinator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit and keeps the low bits, so a label of 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        Object safeSubmit = this.coordinator.submitCreation(null, this);
        // The suspension marker is passed back unchanged; any other value is wrapped in ca.m_2.
        return safeSubmit == CoroutineSingletons.COROUTINE_SUSPENDED ? safeSubmit : new ca.m_2(safeSubmit);
    }
}
