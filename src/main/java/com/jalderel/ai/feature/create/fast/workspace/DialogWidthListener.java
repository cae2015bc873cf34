/*
 * Sizes a dialog's window when it appears, capping the width at a dimension resource and at the
 * screen width less sideMargin on each side.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.jalderel.ai.R;

public final class DialogWidthListener implements DialogInterface.OnShowListener {
  public final int sideMargin;
  public final Dialog dialog;
  public final Context context;

  public DialogWidthListener(int sideMargin, Dialog dialog, Context context) {
    this.sideMargin = sideMargin;
    this.dialog = dialog;
    this.context = context;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    int contentMargin = sideMargin * 2;
    Window window = dialog.getWindow();
    // A dialog without a window is left as it is.
    if (window != null) {
      // Example: a 1080 px screen with sideMargin 24 allows 1032 px; if the resource is 960 px,
      // the window gets 960.
      int maxWidth = Math.min(
        context.getResources().getDimensionPixelSize(R.dimen.fast_dialog_width),
        context.getResources().getDisplayMetrics().widthPixels - contentMargin
      );

      // -2 is WRAP_CONTENT, so the height follows the content.
      window.setLayout(maxWidth, -2);
    }
  }
}
