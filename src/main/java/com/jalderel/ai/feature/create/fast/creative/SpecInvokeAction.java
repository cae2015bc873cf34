/*
 * When invoked, passes a card's option to the adapter's click callback and returns Unit. Both mode
 * branches do the same thing. The adapter field is cast to Function1 on every call, so it must
 * hold a one-argument function or the call throws ClassCastException.
 */
package com.jalderel.ai.feature.create.fast.creative;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SpecInvokeAction implements Function0 {
    public final int switching_field;
    public final FastCreativeAdapter holder;
    public final FastCreativeOption valueHolder;

    public SpecInvokeAction(FastCreativeAdapter fastCreativeAdapter, FastCreativeOption cardItem, int i) {
        this.switching_field = i;
        this.holder = fastCreativeAdapter;
        this.valueHolder = cardItem;
    }

    @Override
    public final Object invoke() {
        switch (this.switching_field) {
            case 0:
                ((Function1) this.holder.onOptionClicked).invoke(this.valueHolder);
                return Unit.INSTANCE;
            default:
                ((Function1) this.holder.onOptionClicked).invoke(this.valueHolder);
                return Unit.INSTANCE;
        }
    }
}
