/*
 * Turns each emitted flag into a product load request: a true value sends LoadProducts to the
 * subscription store, and a false value does nothing.
 */
package com.jalderel.ai.feature.profile.subscription;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ProductsLoadCollector implements FlowCollector {

    public final SubscriptionActivity activity;

    public ProductsLoadCollector(SubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // A null value would throw here when it is unboxed.
        if ((Boolean) value) {
            activity.getStore().send(SubUserIntent.LoadProducts.INSTANCE);
        }
        return Unit.INSTANCE;
    }
}
