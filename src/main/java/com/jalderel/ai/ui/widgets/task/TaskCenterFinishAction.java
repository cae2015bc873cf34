/*
 * Wraps a TaskCenterActivity as a Kotlin no-argument callback that finishes that activity when
 * invoked and returns Unit, whatever kind it was built with.
 */
package com.jalderel.ai.ui.widgets.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TaskCenterFinishAction implements Function0 {
  public final int kind;

  public final TaskCenterActivity activity;

  public TaskCenterFinishAction(TaskCenterActivity taskCenterActivity, int kind) {
    this.kind = kind;
    this.activity = taskCenterActivity;
  }

  @Override // kotlin.jvm.functions.Function0
  public final Object invoke() {
    // Kind 0 and every other kind take the same path, so the kind never changes the outcome.
    switch (kind) {
      case 0:
        activity.finish();
        return Unit.INSTANCE;
      default:
        activity.finish();
        return Unit.INSTANCE;
    }
  }
}
