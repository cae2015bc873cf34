/*
 * Turns an option id from the four-card sheet into a model event. Mode 0 dispatches a preview
 * request and any other mode dispatches a details request. The argument is cast to String, and a
 * null id goes into the event unchanged. TextFocusListener sends such a null when a card loses
 * focus.
 */
package com.jalderel.ai.feature.create.fast.creative;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FourCardSelectionHandler implements Function1 {
    public final int switching_field;
    public final FastCreativeFourCardSheetDialogFragment fragment;

    public FourCardSelectionHandler(FastCreativeFourCardSheetDialogFragment fastCreativeFourCardSheetDialogFragment, int i) {
        this.switching_field = i;
        this.fragment = fastCreativeFourCardSheetDialogFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.switching_field;
        String optionId = (String) obj;
        switch (i) {
            case 0:
                this.fragment.getModel().dispatch(new OptionPreviewRequested(optionId));
                return Unit.INSTANCE;
            default:
                this.fragment.getModel().dispatch(new OptionDetailsRequested(optionId));
                return Unit.INSTANCE;
        }
    }
}
