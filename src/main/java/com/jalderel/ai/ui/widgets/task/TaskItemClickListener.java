/*
 * Forwards a click on one task card to a callback on the adapter, passing the TaskItem bound when
 * the listener was created.
 */
package com.jalderel.ai.ui.widgets.task;

import android.view.View;

public final class TaskItemClickListener implements View.OnClickListener {
  public final int kind;

  public final TaskCardAdapter controller;

  public final TaskItem item;

  public TaskItemClickListener(TaskCardAdapter taskCardAdapter, TaskItem taskItem2,
      int kind) {
    this.kind = kind;
    this.controller = taskCardAdapter;
    this.item = taskItem2;
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    // Kind 0 calls onClick and any other kind calls onMore. The callback is fetched at click time,
    // so replacing it on the adapter also affects listeners already attached.
    switch (kind) {
      case 0:
        controller.getOnClick().invoke(item);
        return;
      default:
        controller.getOnMore().invoke(item);
        return;
    }
  }
}
