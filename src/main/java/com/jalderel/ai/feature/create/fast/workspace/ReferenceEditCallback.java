/*
 * Callback object that switches a reference edit view's mode through static methods on
 * ReferenceEditView. Kind 0 selects edit mode and any other kind selects replace mode; both return
 * Unit.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReferenceEditCallback implements Function0 {
    public final int kind;
    public final ReferenceEditView view;

    public ReferenceEditCallback(ReferenceEditView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ReferenceEditView.selectEditMode(this.view);
                return Unit.INSTANCE;
            default:
                ReferenceEditView.selectReplaceMode(this.view);
                return Unit.INSTANCE;
        }
    }
}
