/*
 * Forwards each emitted billing purchase state to the subscription store, wrapped in a
 * PurchaseStateChanged intent, and never suspends.
 */
package com.jalderel.ai.feature.profile.subscription;

import com.jalderel.ai.spec.payment.BillingPurchaseState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class PurchaseStateCollector implements FlowCollector {

    public final SubscriptionActivity activity;

    public PurchaseStateCollector(SubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // A value that is not a BillingPurchaseState throws ClassCastException here, which ends
        // the collection with that exception.
        activity.getStore().send(new SubResultIntent.PurchaseStateChanged((BillingPurchaseState) value));
        return Unit.INSTANCE;
    }
}
