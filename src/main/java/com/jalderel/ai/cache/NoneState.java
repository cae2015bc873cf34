/*
 * A LoadScope with one shared instance, built in the static initializer, whose toString returns
 * "Idle".
 */
package com.jalderel.ai.cache;

public final class NoneState extends LoadScope {
    public static final NoneState INSTANCE;

    static {
        NoneState noneState = new NoneState();
        INSTANCE = noneState;
    }

    @Override
    public final String toString() {
        return "Idle";
    }
}
