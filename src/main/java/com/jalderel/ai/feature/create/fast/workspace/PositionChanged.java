/*
 * Event carrying a position value and a duration value together as one immutable pair.
 */
package com.jalderel.ai.feature.create.fast.workspace;

public final class PositionChanged implements WorkspaceEvent {
    public final long positionMs;
    public final long durationMs;

    public PositionChanged(long positionMs, long durationMs) {
      this.positionMs = positionMs;
      this.durationMs = durationMs;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof PositionChanged)) return false;
      PositionChanged that = (PositionChanged) other;
      // Both fields must match; an event differing only in durationMs is a different event.
      return positionMs == that.positionMs
              && durationMs == that.durationMs;
    }

    @Override
    public int hashCode() {
      int result = Long.hashCode(positionMs);
      // The positionMs hash is multiplied by 31 before the durationMs hash is added, so swapping
      // the two values usually changes the result.
      result = 31 * result + Long.hashCode(durationMs);
      return result;
    }

    @Override
    public String toString() {
      return "PositionChanged(" + "positionMs=" + positionMs + ", durationMs=" + durationMs + ")";
    }
  }
