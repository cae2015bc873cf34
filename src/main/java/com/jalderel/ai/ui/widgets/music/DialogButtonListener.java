/*
 * Routes a click to the dialog: mode 0 dismisses it, and every other mode reloads the page,
 * passing true where DialogAction passes false.
 */
package com.jalderel.ai.ui.widgets.music;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int n;

    public final FastMyAudioPickerDialog dialog;

    @Override
    public final void onClick(View view) {
        switch (this.n) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.loadPage(true);
                return;
        }
    }

    public DialogButtonListener(FastMyAudioPickerDialog fastMyAudioPickerDialog, int i) {
        this.n = i;
        this.dialog = fastMyAudioPickerDialog;
    }
}
