/*
 * Binds a base time in milliseconds into a one-argument function over a Long, and forwards both
 * values to a MockAIAdapter helper chosen by kind.
 */
package com.jalderel.ai.adapter.ai.mock;

import kotlin.jvm.functions.Function1;

public final class MockAICallAdapter implements Function1 {
    // Selects which MockAIAdapter call invoke() makes.
    public final int kind;
    public final long baseMillis;

    public MockAICallAdapter(long j, int i) {
        this.kind = i;
        this.baseMillis = j;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        // The argument must be a boxed Long: null throws NullPointerException on unboxing, and any
        // other type throws ClassCastException.
        long longValue = ((Long) obj).longValue();
        switch (i) {
            case 0:
                return MockAIAdapter.addMillis(this.baseMillis, longValue);
            default:
                return MockAIAdapter.isBelowLimit(this.baseMillis, longValue);
        }
    }
}
