/*
 * A LoadScope whose equality, hash and text depend only on the constant LoadStage.CacheL2. Every
 * instance equals every other, and all share one hash.
 */
package com.jalderel.ai.cache;

public final class StoppedState extends LoadScope {
    public StoppedState() {
        super();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StoppedState)) {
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
