/*
 * Provides three distinct LoadResult instances: FIRST, SECOND and THIRD. Neither class overrides
 * equals, so they differ only by identity and are compared with ==.
 */
package com.jalderel.ai.sync.internal;

public final class LoadStatus extends LoadResult {
    public static final LoadStatus FIRST;
    public static final LoadStatus SECOND;
    public static final LoadStatus THIRD;

    static {
        final LoadStatus loadStatus = new LoadStatus();
        FIRST = loadStatus;
        final LoadStatus loadStatus2 = new LoadStatus();
        SECOND = loadStatus2;
        final LoadStatus loadStatus3 = new LoadStatus();
        THIRD = loadStatus3;
    }
}
