/*
 * Turns a Delete key press in one verification code box into a backspace intent for that box's
 * index.
 */
package com.jalderel.ai.feature.auth;

import android.view.KeyEvent;
import android.view.View;

public final class CodeBoxKeyListener implements View.OnKeyListener {
    public final LoginViewHolder viewModel;
    public final int index;

    public CodeBoxKeyListener(LoginViewHolder viewModel, int index) {
        this.viewModel = viewModel;
        this.index = index;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down counts, so one press sends one intent.
        if (event.getAction() == KeyEvent.ACTION_DOWN
            && keyCode == KeyEvent.KEYCODE_DEL) {
            viewModel.store.send(new LoginUserIntent.CodeBoxBackspace(index));
        }
        // Returning false leaves the event unconsumed, so the box still handles the deletion.
        return false;
    }
}
