/*
 * Immutable start and end offset pair with value equality; neither the constructor nor any method
 * orders or bounds the offsets.
 */
package com.jalderel.ai.feature.create.fast.agent;

/** Start and end offsets of an animated text range. */
public final class FastAgentTextRange {
  public final int start;

  public final int end;

  public FastAgentTextRange(int start, int end) {
    this.start = start;
    this.end = end;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FastAgentTextRange)) return false;
    FastAgentTextRange that = (FastAgentTextRange) o;
    if (start != that.start) return false;
    return end == that.end;
  }

  @Override
  public int hashCode() {
    // The hash is 31 * start + end; the range 2 to 7 gives 69.
    int result = start;
    result = 31 * result + end;
    return result;
  }

  @Override
  public String toString() {
    // Printed output labels this value FastAgentTextAnimationRange, not the class name.
    return "FastAgentTextAnimationRange(" + "start=" + start + ", end=" + end + ")";
  }
}
