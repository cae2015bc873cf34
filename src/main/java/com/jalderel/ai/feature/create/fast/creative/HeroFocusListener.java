/*
 * Reports focus changes on a card to the adapter's focus callback. Gaining focus sends the
 * option's id and losing focus sends null. Both mode branches do the same thing. The adapter's
 * callback is cast to ListSheetSelectionHandler, so an adapter holding any other callback type
 * throws ClassCastException here.
 */
package com.jalderel.ai.feature.create.fast.creative;

import android.view.View;

public final class HeroFocusListener implements View.OnFocusChangeListener {
    public final int switching_field;
    public final FastCreativeAdapter holder;
    public final FastCreativeOption valueHolder;

    public HeroFocusListener(FastCreativeAdapter fastCreativeAdapter, FastCreativeOption cardItem, int i) {
        this.switching_field = i;
        this.holder = fastCreativeAdapter;
        this.valueHolder = cardItem;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.switching_field) {
            case 0:
                ListSheetSelectionHandler callback = (ListSheetSelectionHandler) this.holder.onOptionFocused;
                String str = this.valueHolder.id;
                callback.invoke(z ? str : null);
                return;
            default:
                ListSheetSelectionHandler callback2 = (ListSheetSelectionHandler) this.holder.onOptionFocused;
                String str2 = this.valueHolder.id;
                callback2.invoke(z ? str2 : null);
                return;
        }
    }
}
