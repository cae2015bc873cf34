/*
 * Immutable pair of two Android resource ids, a height and a color, with value equality over both.
 */
package com.jalderel.ai.feature.create.fast.agent;

/** Height and color resources of a bar. */
public final class FastAgentBarStyle {

  public final int heightRes;

  public final int colorRes;

  public FastAgentBarStyle(int heightRes, int colorRes) {
    this.heightRes = heightRes;
    this.colorRes = colorRes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FastAgentBarStyle)) return false;
    FastAgentBarStyle that = (FastAgentBarStyle) o;
    if (heightRes != that.heightRes) return false;
    return colorRes == that.colorRes;
  }

  @Override
  public int hashCode() {
    // The hash is 31 * heightRes + colorRes; ids 4 and 1 give 125.
    int result = heightRes;
    result = 31 * result + colorRes;
    return result;
  }

  @Override
  public String toString() {
    // Printed output labels this value Bar, not the class name.
    return "Bar(" + "heightRes=" + heightRes + ", colorRes=" + colorRes + ")";
  }
}
