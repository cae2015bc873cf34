/*
 * Forwards each edit of the prompt field to the params store as an UpdatePrompt intent that
 * carries the full current text. The before and after callbacks do nothing.
 */
package com.jalderel.ai.feature.create.v2m;

import android.text.Editable;
import android.text.TextWatcher;

public final class V2mPromptTextWatcher implements TextWatcher {
    public final V2mParamsActivity activity;

    public V2mPromptTextWatcher(V2mParamsActivity activity) {
        this.activity = activity;
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        V2mParamsActivity v2mParamsActivity = this.activity;
        String obj;
        if (charSequence != null) {
            obj = charSequence.toString();
        } else {
            obj = null;
        }
        // A null sequence is sent as the empty string, so the store never receives a null prompt.
        v2mParamsActivity.getStore().send(new V2mParamsIntent.UpdatePrompt(obj == null ? "" : obj));
    }
}
