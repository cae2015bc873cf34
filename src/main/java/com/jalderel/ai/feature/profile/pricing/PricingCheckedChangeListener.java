/*
 * Handles checked changes for two kinds of target, chosen by actionId. Id 0 treats the target as a
 * PricingDetailActivity and copies the checked state into its mutable loading value. Any other id
 * treats the target as a Chip. A target of the wrong type for its id fails with ClassCastException
 * on the first change.
 */
package com.jalderel.ai.feature.profile.pricing;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import app.compat.CompatWrapper;

public final class PricingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int actionId;
    public final KeyEvent.Callback target;

    public PricingCheckedChangeListener(KeyEvent.Callback callback, int i) {
        this.actionId = i;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.actionId) {
            case 0:
                ((PricingDetailActivity) this.target).getMutableLoading().setValue(Boolean.valueOf(z));
                return;
            default:
                // Updates the chip's group selection, then forwards to the chip's own listener
                Chip chip = (Chip) this.target;
                // Both chip fields are checked for null, so a chip with neither set still accepts
                // the change; the group step runs before the chip's own listener is called.
                com.google.android.material.internal.g_2 internalListener = chip.v;
                if (internalListener != null) {
                    com.google.android.material.internal.a_2 group = (com.google.android.material.internal.a_2) ((CompatWrapper) internalListener).target;
                    // When checked, the chip is passed to a; when unchecked, e gets the chip and
                    // the group's e field; d runs only if that call returns true.
                    boolean changed = z ? group.a(chip) : group.e(chip, group.e);
                    if (changed) {
                        group.d();
                    }
                }
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.u;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, z);
                    return;
                }
                return;
        }
    }
}
