/*
 * Click listener for FastCustomModelPickerSheet that dismisses the sheet.
 */
package com.jalderel.ai.feature.create.mvagent;

import android.view.View;

public final class FastCustomModelClickListener implements View.OnClickListener {
    public final int mode;
    public final FastCustomModelPickerSheet sheet;

    public FastCustomModelClickListener(FastCustomModelPickerSheet fastCustomModelPickerSheet, int i) {
        this.mode = i;
        this.sheet = fastCustomModelPickerSheet;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 and every other mode both call dismiss, so the mode passed to the constructor
        // does not change the outcome.
        switch (this.mode) {
            case 0:
                this.sheet.dismiss();
                return;
            default:
                this.sheet.dismiss();
                return;
        }
    }
}
