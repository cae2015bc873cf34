/*
 * Click listener for a prompt dialog: action 0 always dismisses it, and any other action hands the
 * dialog's document to its submit callback.
 */
package com.jalderel.ai.feature.create.fast.agent;

import android.view.View;

import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView;

public final class FastDialogDismissListener implements View.OnClickListener {
  public final int action;
  public final FastPromptDialog dialog;

  public FastDialogDismissListener(FastPromptDialog dialog, int action) {
    this.action = action;
    this.dialog = dialog;
  }

  @Override
  public void onClick(android.view.View v) {
    switch (action) {
      case 0:
        dialog.dismiss();
        return;
      default:
        // Dismiss only when the submit callback accepts the editor content.
        if ((Boolean) dialog.getOnSubmit().invoke(dialog.getDocument())) {
          dialog.dismiss();
        }
        return;
    }
  }
}
