/*
 * An AppUtils subclass whose equals, hashCode and toString depend only on LoadStage.CacheL2. All
 * LazyLoader instances are equal, share one hash, and print "Loading(stage=" followed by that
 * stage.
 */
package com.jalderel.ai.sync.internal;

import com.jalderel.ai.cache.LoadStage;

import app.util.AppUtils;

public final class LazyLoader extends AppUtils {
    public LazyLoader() {
        super();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LazyLoader)) {
            return false;
        }
        LoadStage stage = LoadStage.CacheL2;
        return true;
    }

    @Override
    public final int hashCode() {
        return LoadStage.CacheL2.hashCode();
    }

    @Override
    public final String toString() {
        return "Loading(stage=" + LoadStage.CacheL2 + ")";
    }
}
