/*
 * Zero-argument callback for FastSeedanceAuthorizationDialogFragment that opens one of two legal
 * pages, chosen by mode.
 */
package com.jalderel.ai.feature.create.mvagent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FastSeedanceLinkAction implements Function0 {
    public final int mode;
    public final FastSeedanceAuthorizationDialogFragment fragment;

    public FastSeedanceLinkAction(FastSeedanceAuthorizationDialogFragment fastSeedanceAuthorizationDialogFragment, int i) {
        this.mode = i;
        this.fragment = fastSeedanceAuthorizationDialogFragment;
    }

    @Override
    public final Object invoke() {
        // Mode 0 opens terms-of-service and every other mode falls through to privacy-policy. Both
        // return Unit because a Function0 must return a value.
        switch (this.mode) {
            case 0:
                this.fragment.openLegalPage("terms-of-service");
                return Unit.INSTANCE;
            default:
                this.fragment.openLegalPage("privacy-policy");
                return Unit.INSTANCE;
        }
    }
}
