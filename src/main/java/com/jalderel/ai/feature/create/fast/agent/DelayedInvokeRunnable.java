/*
 * Wraps a no-argument callback as a Runnable so it can be posted and run later. Every mode number
 * runs the same callback exactly once, so the number does not change what happens.
 */
package com.jalderel.ai.feature.create.fast.agent;

import com.jalderel.ai.ui.widgets.prompt.PromptEditorView;

import kotlin.jvm.functions.Function0;

public final class DelayedInvokeRunnable implements Runnable {
    public final int switching_field;
    public final Function0 action;

    public DelayedInvokeRunnable(int i, Function0 function0) {
        this.switching_field = i;
        this.action = function0;
    }

    @Override
    public final void run() {
        // Modes 0 through 3 and any other value all end in the same single invoke.
        switch (this.switching_field) {
            case 0:
                this.action.invoke();
                return;
            case 1:
                this.action.invoke();
                return;
            case 2:
                this.action.invoke();
                return;
            case 3:
                this.action.invoke();
                return;
            default:
                int stable = PromptEditorView.$stable;
                this.action.invoke();
                return;
        }
    }
}
