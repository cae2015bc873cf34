/*
 * Sends a card's option id to the adapter's focus callback when the card gains focus, and sends
 * null when it loses focus. The mode decides how that callback is cast. Mode 0 expects an
 * OptionCallback and any other mode expects a FourCardSelectionHandler. A callback of the other
 * type throws ClassCastException.
 */
package com.jalderel.ai.feature.create.fast.creative;

import android.view.View;

public final class TextFocusListener implements View.OnFocusChangeListener {
    public final int switching_field;
    public final FastCreativeAdapter recyclerHolder;
    public final FastCreativeOption valueHolder;

    public TextFocusListener(FastCreativeAdapter adapter, FastCreativeOption cardItem, int i) {
        this.switching_field = i;
        this.recyclerHolder = adapter;
        this.valueHolder = cardItem;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.switching_field) {
            case 0:
                OptionCallback callback = (OptionCallback) ((FastCreativeAdapter) this.recyclerHolder).onOptionFocused;
                String str = this.valueHolder.id;
                callback.invoke(z ? str : null);
                return;
            default:
                FourCardSelectionHandler callback2 = (FourCardSelectionHandler) ((FastCreativeAdapter) this.recyclerHolder).onOptionFocused;
                String str2 = this.valueHolder.id;
                callback2.invoke(z ? str2 : null);
                return;
        }
    }
}
