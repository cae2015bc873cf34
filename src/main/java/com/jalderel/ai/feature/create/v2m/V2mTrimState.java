/*
 * Immutable value holding a video's total duration and its trim start and end. Equality, hash and
 * string form use all three fields, and two states are equal only when all three ints match.
 */
package com.jalderel.ai.feature.create.v2m;

public final class V2mTrimState {
    public final int totalDuration;
    public final int trimEnd;
    public final int trimStart;

    public V2mTrimState(int totalDuration, int trimStart, int trimEnd) {
        this.totalDuration = totalDuration;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof V2mTrimState)) {
            return false;
        }
        V2mTrimState that = (V2mTrimState)other;
        if (this.totalDuration != that.totalDuration) {
            return false;
        }
        if (this.trimStart != that.trimStart) {
            return false;
        }
        if (this.trimEnd != that.trimEnd) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines the fields as (totalDuration*31 + trimStart)*31 + trimEnd; for example, (10, 2,
        // 8) gives (310 + 2)*31 + 8 = 9680.
        return Integer.hashCode(this.trimEnd) + (Integer.hashCode(this.trimStart) + Integer.hashCode(this.totalDuration) * 31) * 31;
    }

    public final String toString() {
        return "V2mTrimState(totalDuration=" + this.totalDuration + ", trimStart=" + this.trimStart + ", trimEnd=" + this.trimEnd + ")";
    }
}
