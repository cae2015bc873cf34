package com.jalderel.ai.feature.create.fast.workspace;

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
                return ReferenceEditView.selectEditMode(this.view);
            default:
                return ReferenceEditView.selectReplaceMode(this.view);
        }
    }
}
