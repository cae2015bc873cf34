/*
 * One focus listener type shared by several screens: kind picks the behaviour and target holds the
 * object it acts on, so a single class covers entering search mode, notifying the music picker,
 * scheduling a prompt focus task, committing or reverting a prompt edit, and hiding the keyboard
 * for a group of fields.
 */
package com.jalderel.ai.feature.discover;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalderel.ai.ui.widgets.music.MusicPickerFragment;
import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView;
import com.jalderel.ai.ui.widgets.prompt.PromptEditorMode;
import com.jalderel.ai.ui.widgets.prompt.PromptEditorView;
import com.jalderel.ai.ui.widgets.prompt.PromptFocusRunnable;

import compat.ColorResolver;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    /**
     * Its type must match kind: DiscoverFragment, MusicPickerFragment, FastPromptEditorView,
     * PromptEditorView or EditText[]; a mismatch throws ClassCastException.
     */
    public final Object target;

    public FocusChangeHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                DiscoverFragment fragment = (DiscoverFragment) this.target;
                // Checking isSearchMode first means refocusing the field while already searching
                // sends no duplicate EnterSearchMode.
                if (hasFocus && !((DiscoverState) fragment.getStore().getState().getValue()).isSearchMode()) {
                    fragment.getStore().send(DiscoverUserIntent.EnterSearchMode.INSTANCE);
                    return;
                }
                return;
            case 1:
                MusicPickerFragment musicPickerFragment = (MusicPickerFragment) this.target;
                List items = MusicPickerFragment.ITEMS;
                // Called on both gaining and losing focus, since hasFocus is not passed on.
                musicPickerFragment.onInputFocusChanged();
                return;
            case 2:
                FastPromptEditorView fastPromptEditorView = (FastPromptEditorView) this.target;
                // Posting defers the task to a later turn of the view's message queue, after this
                // callback returns; it runs on both gain and loss of focus.
                fastPromptEditorView.post(new PromptFocusRunnable(fastPromptEditorView, 1));
                return;
            case 3:
                PromptEditorView editorView = (PromptEditorView) this.target;
                // Only a loss of focus during EDITING does anything; gaining focus, or losing it
                // in READONLY, is a no-op.
                if (!hasFocus) {
                    if (editorView.getMode() == PromptEditorMode.EDITING) {
                        // With a save button shown, the typed text is discarded and the field
                        // reset to the stored text, leaving saving to that button.
                        if (editorView.getShowSaveButton()) {
                            editorView.getEditText().setText(editorView.getText());
                        } else {
                            // Without one, leaving the field commits the typed text and hands it
                            // to the save listener if one is set.
                            String currentText = editorView.getEditText().getText().toString();
                            editorView.setText(currentText);
                            Function1 function1 = editorView.getSaveListener();
                            if (function1 != null) {
                                function1.invoke(currentText);
                            }
                        }
                        // Either way the editor returns to READONLY.
                        editorView.setMode(PromptEditorMode.READONLY);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                // The keyboard stays up while any field in the group has focus, so moving between
                // them does not hide it.
                for (EditText editText : (EditText[]) this.target) {
                    if (editText.hasFocus()) {
                        return;
                    }
                }
                // Uses the window token of the view that lost focus; if no InputMethodManager is
                // returned, nothing happens.
                InputMethodManager imm = ColorResolver.getSystemService(v.getContext(), InputMethodManager.class);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return;
                }
                return;
            // Kinds 5 and above were the text field's end-icon delegates (clear text, dropdown): they
            // are package-private in the served material library, whose TextInputLayout keeps its
            // own focus listeners for them.
            default:
                return;
        }
    }
}
