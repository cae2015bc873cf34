/*
 * Forwards every edit of the prompt field to the view model as an UpdatePrompt intent carrying the
 * full current text; the before and after callbacks do nothing.
 */
package com.jalderel.ai.feature.create.musiccover;

import android.text.Editable;
import android.text.TextWatcher;

public final class PromptTextWatcher implements TextWatcher {
    public final MusicCoverParamsActivity activity;

    public PromptTextWatcher(MusicCoverParamsActivity musicCoverParamsActivity) {
        this.activity = musicCoverParamsActivity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // A null CharSequence is sent as an empty string, so the intent never carries null. The
        // whole text is sent on each change, so start, before and count go unused.
        String prompt = "";
        String text = charSequence != null ? charSequence.toString() : null;
        MusicCoverParamsActivity musicCoverParamsActivity = this.activity;
        if (text != null) {
            prompt = text;
        }
        musicCoverParamsActivity.getViewModel().send(new CoverUserIntent.UpdatePrompt(prompt));
    }
}
