/*
 * Handles clicks for a prompt editor by mode: 0 and 1 both switch a READONLY editor to EDITING and
 * ignore clicks in any other mode, while every other value saves the typed text and returns the
 * editor to READONLY.
 */
package com.jalderel.ai.ui.widgets.prompt;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class PromptClickListener implements View.OnClickListener {
    public final int n;

    public final PromptEditorView view;

    @Override
    public final void onClick(View view) {
        switch (this.n) {
            case 0:
                PromptEditorView promptEditorView = this.view;
                if (promptEditorView.getMode() == PromptEditorMode.READONLY) {
                    promptEditorView.setMode(PromptEditorMode.EDITING);
                    return;
                }
                return;
            case 1:
                PromptEditorView promptEditorView2 = this.view;
                if (promptEditorView2.getMode() == PromptEditorMode.READONLY) {
                    promptEditorView2.setMode(PromptEditorMode.EDITING);
                    return;
                }
                return;
            default:
                PromptEditorView promptEditorView3 = this.view;
                String string = promptEditorView3.getEditText().getText().toString();
                // The view's text is set before the save listener runs, so the view already shows
                // what the listener receives; with no listener the text is still kept.
                promptEditorView3.setText(string);
                Function1 function1 = promptEditorView3.getSaveListener();
                if (function1 != null) {
                    function1.invoke(string);
                }
                // Runs last, after the listener, so the listener still sees the editor in its
                // editing mode.
                promptEditorView3.setMode(PromptEditorMode.READONLY);
                return;
        }
    }

    public PromptClickListener(PromptEditorView promptEditorView, int i) {
        this.n = i;
        this.view = promptEditorView;
    }
}
