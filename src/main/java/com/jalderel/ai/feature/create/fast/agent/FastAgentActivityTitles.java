/*
 * Immutable pair of two Android string resource ids with value equality over both ids.
 */
package com.jalderel.ai.feature.create.fast.agent;

/** Title and subtitle string resources for an agent activity. */
public final class FastAgentActivityTitles {
  public final int titleRes;

  public final int subtitleRes;

  public FastAgentActivityTitles(int titleRes, int subtitleRes) {
    this.titleRes = titleRes;
    this.subtitleRes = subtitleRes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FastAgentActivityTitles)) return false;
    FastAgentActivityTitles that = (FastAgentActivityTitles) o;
    if (titleRes != that.titleRes) return false;
    return subtitleRes == that.subtitleRes;
  }

  @Override
  public int hashCode() {
    // Equal objects share both ids, so the hash combines them as 31 * titleRes + subtitleRes; ids
    // 2 and 3 give 65.
    int result = titleRes;
    result = 31 * result + subtitleRes;
    return result;
  }

  @Override
  public String toString() {
    // Logs and debuggers show this value under the label FastAgentActivityCopy, not the class
    // name.
    return "FastAgentActivityCopy(" + "titleRes=" + titleRes + ", subtitleRes=" + subtitleRes + ")";
  }
}
