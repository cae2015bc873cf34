/*
 * Deferred work for a prompt editor view: mode 0 calls the view's static
 * expandCompactEnhanceTouch, and any other mode syncs the activated state with focus and reports
 * it.
 */
package com.jalderel.ai.ui.widgets.prompt;

import kotlin.jvm.functions.Function1;

public final class PromptFocusRunnable implements Runnable {
    public final int n;

    public final FastPromptEditorView view;

    @Override
    public final void run() {
        switch (this.n) {
            case 0:
                FastPromptEditorView.expandCompactEnhanceTouch(this.view);
                return;
            default:
                // Focus is read when the runnable runs, not when it was created, so a posted
                // instance reports the focus at that later moment.
                boolean hasFocus = this.view.hasFocus();
                this.view.setActivated(hasFocus);
                Function1 function1 = this.view.getOnEditorFocusChangeListener();
                if (function1 != null) {
                    function1.invoke(Boolean.valueOf(hasFocus));
                    return;
                }
                return;
        }
    }

    public PromptFocusRunnable(FastPromptEditorView fastPromptEditorView, int i) {
        this.n = i;
        this.view = fastPromptEditorView;
    }
}
