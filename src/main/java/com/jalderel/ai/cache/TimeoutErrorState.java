/*
 * A CardResult with one shared instance, built in the static initializer, whose toString returns
 * "Timeout".
 */
package com.jalderel.ai.cache;

public final class TimeoutErrorState extends CardResult {
    public static final TimeoutErrorState INSTANCE;

    static {
        TimeoutErrorState timeoutErrorState = new TimeoutErrorState();
        INSTANCE = timeoutErrorState;
    }

    @Override
    public final String toString() {
        return "Timeout";
    }
}
