/*
 * Handles three buttons of FastSeedanceAuthorizationDialogFragment, chosen by mode. Modes 0 and 1
 * send a result and close the dialog, while any other mode confirms authorization once both
 * consent boxes are ticked. Every mode reads the fragment's isSubmitting flag and does nothing
 * while it is set.
 */
package com.jalderel.ai.feature.create.mvagent;

import android.view.View;
import android.widget.CompoundButton;

import helpers.TextViewUtils;
import kotlin.Pair;

public final class FastSeedanceClickListener implements View.OnClickListener {
    public final int mode;
    public final FastSeedanceAuthorizationDialogFragment fragment;

    public FastSeedanceClickListener(FastSeedanceAuthorizationDialogFragment fastSeedanceAuthorizationDialogFragment, int i) {
        this.mode = i;
        this.fragment = fastSeedanceAuthorizationDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FastSeedanceAuthorizationDialogFragment fastSeedanceAuthorizationDialogFragment = this.fragment;
                // Ignored while a submission is in progress, so the dialog cannot be closed in the
                // middle of one.
                if (!fastSeedanceAuthorizationDialogFragment.isSubmitting) {
                    fastSeedanceAuthorizationDialogFragment.sendResult();
                    fastSeedanceAuthorizationDialogFragment.dismiss();
                    return;
                }
                return;
            case 1:
                // Same behaviour as mode 0, so two buttons share it.
                FastSeedanceAuthorizationDialogFragment fastSeedanceAuthorizationDialogFragment2 = this.fragment;
                if (!fastSeedanceAuthorizationDialogFragment2.isSubmitting) {
                    fastSeedanceAuthorizationDialogFragment2.sendResult();
                    fastSeedanceAuthorizationDialogFragment2.dismiss();
                    return;
                }
                return;
            default:
                FastSeedanceAuthorizationDialogFragment fastSeedanceAuthorizationDialogFragment3 = this.fragment;
                if (!fastSeedanceAuthorizationDialogFragment3.isSubmitting) {
                    CompoundButton compoundButton = fastSeedanceAuthorizationDialogFragment3.ownershipCheck;
                    // Both ownershipCheck and termsCheck must exist and be checked. A null box
                    // counts as unchecked, and the tap is ignored.
                    if (compoundButton != null && compoundButton.isChecked()) {
                        CompoundButton compoundButton2 = fastSeedanceAuthorizationDialogFragment3.termsCheck;
                        if (compoundButton2 != null && compoundButton2.isChecked()) {
                            // Marked as submitting before the result is posted, so a repeated tap
                            // hits the isSubmitting check and does not post twice. The dialog is
                            // not dismissed on this path.
                            fastSeedanceAuthorizationDialogFragment3.setSubmitting(true);
                            // Delivers confirmed=true to the parent fragment under the key
                            // fast_seedance_authorization_result.
                            android.support.v4.media.session.WorkspaceDialogs.setParentFragmentResult(TextViewUtils.fromPairs(new Pair[]{new Pair<>("confirmed", Boolean.TRUE)}), fastSeedanceAuthorizationDialogFragment3, "fast_seedance_authorization_result");
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
