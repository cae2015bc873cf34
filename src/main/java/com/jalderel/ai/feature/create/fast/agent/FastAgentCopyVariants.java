package com.jalderel.ai.feature.create.fast.agent;

/** Title and per-status string resources of an agent activity. */
public final class FastAgentCopyVariants {
  public final int titleRes;

  /**
   * String ids chosen by run status; all four ids take part in equality and hash.
   */
  public final int running;

  public final int complete;

  public final int failed;

  public FastAgentCopyVariants(
      int titleRes, int running, int complete, int failed) {
    this.titleRes = titleRes;
    this.running = running;
    this.complete = complete;
    this.failed = failed;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FastAgentCopyVariants)) return false;
    FastAgentCopyVariants that = (FastAgentCopyVariants) o;
    if (titleRes != that.titleRes) return false;
    if (running != that.running) return false;
    if (complete != that.complete) return false;
    return failed == that.failed;
  }

  @Override
  public int hashCode() {
    // Hash folds fields in order; for 1, 2, 3, 4: 1*31+2=33, 33*31+3=1026, 1026*31+4=31810.
    int result = titleRes;
    result = 31 * result + running;
    result = 31 * result + complete;
    result = 31 * result + failed;
    return result;
  }

  @Override
  public String toString() {
    return "CopyVariants("
        + "titleRes="
        + titleRes
        + ", running="
        + running
        + ", complete="
        + complete
        + ", failed="
        + failed
        + ")";
  }
}
