/*
 * Turns a tap into either the view's back callback or a filter intent sent on the view's
 * userIntents channel, with the target fixed by the kind given at construction.
 */
package com.jalderel.ai.ui.widgets.task;

import android.view.View;

public final class TaskFilterClickListener implements View.OnClickListener {
  public final int kind;

  public final TaskCenterView store;

  public TaskFilterClickListener(TaskCenterView taskCenterView, int kind) {
    this.kind = kind;
    this.store = taskCenterView;
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    // Kind 0 goes back, 1 picks all, 2 picks in_progress, and any other kind, not only 3, selects
    // completed.
    switch (kind) {
      case 0:
        store.onBackClick.invoke();
        return;
      case 1:
        store.userIntents.send(new TaskCenterUserIntent.SetFilter("all"));
        return;
      case 2:
        store.userIntents.send(new TaskCenterUserIntent.SetFilter("in_progress"));
        return;
      default:
        store.userIntents.send(new TaskCenterUserIntent.SetFilter("completed"));
        return;
    }
  }
}
