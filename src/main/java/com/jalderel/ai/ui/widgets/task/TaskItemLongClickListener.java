/*
 * Forwards a long press on a task card to the adapter's onLongClick callback with the TaskItem
 * bound at construction.
 */
package com.jalderel.ai.ui.widgets.task;

import android.view.View;

public final class TaskItemLongClickListener implements View.OnLongClickListener {
  public final TaskCardAdapter controller;

  public final TaskItem item;

  public TaskItemLongClickListener(TaskCardAdapter taskCardAdapter,
      TaskItem taskItem2) {
    this.controller = taskCardAdapter;
    this.item = taskItem2;
  }

  @Override // android.view.View.OnLongClickListener
  public final boolean onLongClick(View view) {
    controller.getOnLongClick().invoke(item);
    // Returning true consumes the long press, so Android does not also fire a plain click.
    return true;
  }
}
