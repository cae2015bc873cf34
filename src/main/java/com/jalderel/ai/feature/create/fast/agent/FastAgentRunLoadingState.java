/*
 * Immutable pair of a title string resource id and a visibility flag, with value equality over
 * both fields.
 */
package com.jalderel.ai.feature.create.fast.agent;

public final class FastAgentRunLoadingState {

  public final int titleRes;

  public final boolean visible;

  public FastAgentRunLoadingState(int titleRes, boolean visible) {
    this.titleRes = titleRes;
    this.visible = visible;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FastAgentRunLoadingState)) return false;
    FastAgentRunLoadingState that = (FastAgentRunLoadingState) o;
    if (titleRes != that.titleRes) return false;
    return visible == that.visible;
  }

  @Override
  public int hashCode() {
    int result = titleRes;
    // Boolean.hashCode gives 1231 for true and 1237 for false, so titleRes 5 with visible true
    // hashes to 5 * 31 + 1231 = 1386.
    result = 31 * result + Boolean.hashCode(visible);
    return result;
  }

  @Override
  public String toString() {
    return "FastAgentRunLoadingState(" + "titleRes=" + titleRes + ", visible=" + visible + ")";
  }
}
