/*
 * Checkbox listener for FastSeedanceAuthorizationDialogFragment that calls updateControls on every
 * change.
 */
package com.jalderel.ai.feature.create.mvagent;

import android.widget.CompoundButton;

public final class FastSeedanceCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final FastSeedanceAuthorizationDialogFragment fragment;

    public FastSeedanceCheckListener(FastSeedanceAuthorizationDialogFragment fastSeedanceAuthorizationDialogFragment, int i) {
        this.mode = i;
        this.fragment = fastSeedanceAuthorizationDialogFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Both branches do the same thing and the checked value is ignored, so each toggle, on or
        // off, leads to one updateControls call whatever the mode.
        switch (this.mode) {
            case 0:
                this.fragment.updateControls();
                return;
            default:
                this.fragment.updateControls();
                return;
        }
    }
}
