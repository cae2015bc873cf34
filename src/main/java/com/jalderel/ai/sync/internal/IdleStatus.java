/*
 * Exposes one shared AppUtils subclass instance, created in the static initializer, through
 * INSTANCE.
 */
package com.jalderel.ai.sync.internal;

import app.util.AppUtils;

public final class IdleStatus extends AppUtils {
    public static final IdleStatus INSTANCE;

    static {
        IdleStatus idleStatus = new IdleStatus();
        INSTANCE = idleStatus;
    }
}
