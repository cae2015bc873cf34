package com.jalderel.ai.feature.create.fast.creative;

import com.jalderel.ai.sync.internal.CardClickCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Hands the bound card to the adapter's click callback, and both switching_field branches behave
 * alike. onOptionClicked must be a CardClickCallback, or the cast fails.
 */
public final class SpecInvokeAction implements Function0 {
    public final int switching_field;
    public final FastCreativeAdapter holder;
    public final CardItem valueHolder;

    public SpecInvokeAction(FastCreativeAdapter fastCreativeAdapter, CardItem cardItem, int i) {
        this.switching_field = i;
        this.holder = fastCreativeAdapter;
        this.valueHolder = cardItem;
    }

    @Override
    public final Object invoke() {
        switch (this.switching_field) {
            case 0:
                ((CardClickCallback) this.holder.onOptionClicked).invoke(this.valueHolder);
                return Unit.INSTANCE;
            default:
                ((CardClickCallback) this.holder.onOptionClicked).invoke(this.valueHolder);
                return Unit.INSTANCE;
        }
    }
}
