/*
 * Immutable pair of flags for a reasoning section, streaming and expanded, with value equality
 * over both flags.
 */
package com.jalderel.ai.feature.create.fast.agent;

public final class FastReasoningDisclosureState {
  /** Whether the reasoning body is currently streaming. */
  public final boolean streaming;

  /** Whether the reasoning body is expanded in the UI. */
  public final boolean expanded;

  public FastReasoningDisclosureState(boolean streaming, boolean expanded) {
    this.streaming = streaming;
    this.expanded = expanded;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FastReasoningDisclosureState)) return false;
    FastReasoningDisclosureState that = (FastReasoningDisclosureState) o;
    if (streaming != that.streaming) return false;
    return expanded == that.expanded;
  }

  @Override
  public int hashCode() {
    // Each flag maps through Boolean.hashCode, 1231 for true and 1237 for false; streaming true
    // with expanded false gives 1231 * 31 + 1237 = 39398.
    int result = Boolean.hashCode(streaming);
    result = 31 * result + Boolean.hashCode(expanded);
    return result;
  }

  @Override
  public String toString() {
    // Printed output labels this value FastReasoningDisclosure, not the class name.
    return "FastReasoningDisclosure(" + "streaming=" + streaming + ", expanded=" + expanded + ")";
  }
}
