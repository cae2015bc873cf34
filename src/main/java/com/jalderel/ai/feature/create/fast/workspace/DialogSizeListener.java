/*
 * Sizes a dialog when it is shown. The window width is the configured dialog width, capped so that
 * a fast_space_3xl margin stays on each side of the screen. The height wraps the content, and the
 * hosted ReferenceEditView is limited to 88% of the screen height.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.view.Window;

import com.jalderel.ai.R;

public final class DialogSizeListener implements DialogInterface.OnShowListener {
    public final Context context;
    public final ReferenceEditView sheet;
    public final Dialog dialog;

    public DialogSizeListener(Context context, ReferenceEditView view, Dialog dialog) {
        this.context = context;
        this.sheet = view;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Resources resources = this.context.getResources();
        int space = resources.getDimensionPixelSize(R.dimen.fast_space_3xl);
        // E.g. a 1080 px wide screen, a 48 px space and a 1200 px dialog width give min(1200, 1080
        // - 96) = 984 px.
        int width = Math.min(
                resources.getDimensionPixelSize(R.dimen.fast_dialog_width),
                resources.getDisplayMetrics().widthPixels - space * 2
        );
        this.sheet.setMaxHeightPx((int) (resources.getDisplayMetrics().heightPixels * 0.88f));
        Window window = this.dialog.getWindow();
        if (window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
