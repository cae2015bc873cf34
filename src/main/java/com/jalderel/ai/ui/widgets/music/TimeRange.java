/*
 * Immutable value type for a start and end time, compared and hashed on all four stored fields.
 */
package com.jalderel.ai.ui.widgets.music;

/**
 * Time range stored both in seconds and in milliseconds.
 */
public final class TimeRange {
    public final int endSec;
    public final long endMs;
    public final int startSec;
    public final long startMs;

    public TimeRange(int startSec, int endSec) {
        // Multiplying by 1000L makes the product a long: 90 seconds gives 90000 ms, and 3000000
        // seconds gives 3000000000 ms, which is beyond Integer.MAX_VALUE, without overflow.
        this(startSec, endSec, startSec * 1000L, endSec * 1000L);
    }

    /**
     * Values are stored as given, with no check that the millisecond fields match the second
     * fields or that start precedes end.
     */
    public TimeRange(int startSec, int endSec, long startMs, long endMs) {
        this.startSec = startSec;
        this.endSec = endSec;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("TimeRange(startSec=");
        sb.append(this.startSec);
        sb.append(", endSec=");
        sb.append(this.endSec);
        sb.append(", startMs=");
        sb.append(this.startMs);
        sb.append(", endMs=");
        sb.append(this.endMs);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimeRange)) {
            return false;
        }
        TimeRange that = (TimeRange) other;
        if (this.startSec != that.startSec) {
            return false;
        }
        if (this.endSec != that.endSec) {
            return false;
        }
        if (this.startMs != that.startMs) {
            return false;
        }
        return this.endMs == that.endMs;
    }

    @Override
    public final int hashCode() {
        int startHash = Integer.hashCode(this.startSec) * 31;
        int endHash = this.endSec;
        // The fields are folded in order with multiplier 31; for TimeRange(1, 2): (1*31 + 2)*31 =
        // 1023, plus 1000 is 2023, times 31 is 62713, and plus 2000 gives 64713.
        int e = (Long.hashCode(this.startMs) + (startHash + endHash) * 31) * 31;
        return Long.hashCode(this.endMs) + e;
    }
}
