/*
 * Fills, once at class load, a table that maps each TaskItemStatus ordinal to a fixed case number
 * from 1 to 4, so switches on status keep working if the enum's order changes.
 */
package com.jalderel.ai.ui.widgets.task;

import com.jalderel.ai.spec.task.TaskItemStatus;

// Lookup table from TaskItemStatus ordinals to switch case numbers.
public abstract class TaskItemStatusSwitchMap {
  /**
   * A status with no entry keeps the default 0, which matches none of the cases.
   */
  public static final int[] $SwitchMap$com$jalderel$ai$spec$task$TaskItemStatus;

  static {
    int[] mapping = new int[TaskItemStatus.values().length];
    // Each entry is guarded on its own, so a constant missing at runtime leaves only its slot at 0
    // instead of failing the class load.
    try {
      mapping[TaskItemStatus.PENDING.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      mapping[TaskItemStatus.IN_PROGRESS.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      mapping[TaskItemStatus.COMPLETED.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}
    try {
      mapping[TaskItemStatus.FAILED.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {}
    $SwitchMap$com$jalderel$ai$spec$task$TaskItemStatus = mapping;
  }
}
