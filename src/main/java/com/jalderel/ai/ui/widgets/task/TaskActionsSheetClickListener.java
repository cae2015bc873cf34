package com.jalderel.ai.ui.widgets.task;

import android.view.View;
import kotlin.jvm.functions.Function0;

/**
 * One listener class serves every button on the sheet; kind decides which button this instance
 * stands for.
 */
public final class TaskActionsSheetClickListener implements View.OnClickListener {
  public final int kind;

  public final TaskActionsSheet sheet;

  public TaskActionsSheetClickListener(TaskActionsSheet taskActionsSheet, int kind) {
    this.kind = kind;
    this.sheet = taskActionsSheet;
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    // Kind 0 runs onRename, kind 1 runs onDelete, and any other kind only dismisses. A
    // null action still dismisses the sheet.
    switch (kind) {
      case 0: {
        Function0 action = sheet.getOnRename();
        if (action != null) {
          action.invoke();
        }
        // In every branch the action runs before dismiss is called.
        sheet.dismiss();
        return;
      }
      case 1: {
        Function0 action = sheet.getOnDelete();
        if (action != null) {
          action.invoke();
        }
        sheet.dismiss();
        return;
      }
      default:
        sheet.dismiss();
        return;
    }
  }
}
