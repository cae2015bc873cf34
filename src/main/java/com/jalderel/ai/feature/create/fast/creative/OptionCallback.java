/*
 * Converts an option id from the carousel fragment into a model event. It picks a preview request
 * for mode 0 and a details request for any other mode. TextFocusListener in mode 0 calls it with
 * the focused option's id, or with null when focus is lost.
 */
package com.jalderel.ai.feature.create.fast.creative;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OptionCallback implements Function1 {
    public final int switching_field;
    public final FastCreativeCarouselDialogFragment fragment;

    public OptionCallback(FastCreativeCarouselDialogFragment fastCreativeCarouselDialogFragment, int i) {
        this.switching_field = i;
        this.fragment = fastCreativeCarouselDialogFragment;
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
