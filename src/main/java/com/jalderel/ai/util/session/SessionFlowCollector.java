/*
 * A Flow that passes an upstream flow's values through one of three mapper collectors, chosen by
 * the kind given at construction. Nothing runs until collect is called, and each call starts a new
 * collection of upstream with a fresh mapper around the caller's collector. The flow finishes when
 * upstream collection does.
 */
package com.jalderel.ai.util.session;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class SessionFlowCollector implements Flow {
    public final int kind;
    public final Flow upstream;

    public SessionFlowCollector(Flow stateflowholder, int kind) {
        this.kind = kind;
        this.upstream = stateflowholder;
    }

    @Override // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector collector, Continuation continuation) {
        // Kind 0 uses LoggedInFlowMapper and kind 1 uses CreditsFlowMapper. Any other kind, not
        // only 2, uses PremiumFlowMapper.
        switch (kind) {
            case 0:
                Object collect = upstream.collect(new LoggedInFlowMapper(collector), continuation);
                // A suspended upstream collect hands its marker back so the caller suspends too.
                // Once collection completes, the flow returns Unit.
                if (collect == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return collect;
                }
                return Unit.INSTANCE;
            case 1:
                Object collect2 = upstream.collect(new CreditsFlowMapper(collector), continuation);
                if (collect2 == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return collect2;
                }
                return Unit.INSTANCE;
            default:
                Object collect3 = upstream.collect(new PremiumFlowMapper(collector), continuation);
                if (collect3 == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return collect3;
                }
                return Unit.INSTANCE;
        }
    }
}
