/*
 * Forwards an option id from the list sheet to its fragment's model as an event. Mode 0 dispatches
 * OptionPreviewRequested and any other mode dispatches OptionDetailsRequested. HeroFocusListener
 * calls it with null when a card loses focus, and that null is placed into the event as is.
 */
package com.jalderel.ai.feature.create.fast.creative;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ListSheetSelectionHandler implements Function1 {
    public final int switching_field;
    public final FastCreativeListSheetDialogFragment fragment;

    public ListSheetSelectionHandler(FastCreativeListSheetDialogFragment fastCreativeListSheetDialogFragment, int i) {
        this.switching_field = i;
        this.fragment = fastCreativeListSheetDialogFragment;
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
