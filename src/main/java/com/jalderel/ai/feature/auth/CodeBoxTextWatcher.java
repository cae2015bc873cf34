/*
 * Reports edits in one verification code box to the login store, telling single-character input
 * apart from a pasted code; only afterTextChanged acts.
 */
package com.jalderel.ai.feature.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalderel.ai.mvi.MviStore;

/** TextWatcher that forwards code box text changes to the store. */
public final class CodeBoxTextWatcher implements TextWatcher {
    public final LoginViewHolder viewModel;
    public final int index;

    public CodeBoxTextWatcher(LoginViewHolder viewModel, int index) {
        this.viewModel = viewModel;
        this.index = index;
    }

    public final void afterTextChanged(Editable editable) {
        MviStore store = viewModel.store;
        // While a send is in progress, edits are dropped and no intent reaches the store.
        if (viewModel.isSending()) return;
        // A null editable counts as empty text, so a cleared box reports an empty value.
        String value = editable != null ? editable.toString() : null;
        if (value == null) {
            value = "";
        }
        // More than one character means a paste, e.g. "123456" becomes one CodePasted with the
        // whole string instead of filling this box.
        if (value.length() > 1) {
            store.send(new LoginUserIntent.CodePasted(value));
            return;
        }
        store.send(new LoginUserIntent.CodeBoxChanged(index, value));
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // no-op
    }
}
