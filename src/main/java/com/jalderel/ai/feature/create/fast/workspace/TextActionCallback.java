/*
 * No-argument callback bound to a ReferencePanelView, where the mode selects the action. Mode 0
 * calls edit, 1 close, 3 previous, and any other value next, each through the panel's optional
 * callbacks. Mode 2 copies the panel's prompt text to the clipboard. Every mode returns Unit, and
 * a callback left null makes its action a no-op.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.content.ClipData;
import android.content.ClipboardManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class TextActionCallback implements Function0 {
    public final int mode;
    public final ReferencePanelView panel;

    public TextActionCallback(ReferencePanelView referencePanelView, int mode) {
        this.mode = mode;
        this.panel = referencePanelView;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The callback is read when invoke runs, not at construction, so a callback set on
                // the panel later still takes effect.
                Function0<Unit> fn = this.panel.onEdit;
                if (fn != null) {
                    fn.invoke();
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            case 1:
                Function0<Unit> fn2 = this.panel.onClose;
                if (fn2 != null) {
                    fn2.invoke();
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            case 2:
                ReferencePanelView referencePanelView = this.panel;
                CharSequence text = referencePanelView.promptView.getText();
                // Null text becomes an empty string, which the blank check below then skips.
                String prompt = text != null ? text.toString() : null;
                if (prompt == null) {
                    prompt = "";
                }
                // Whitespace-only prompts are not copied, so the clipboard keeps its earlier
                // content.
                if (!StringsKt.isBlank(prompt)) {
                    ClipboardManager clipboardManager = referencePanelView.getContext().getSystemService(ClipboardManager.class);
                    if (clipboardManager != null) {
                        // The prompt text is used as the clip's label as well as its content.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(prompt, prompt));
                    }
                }
                return Unit.INSTANCE;
            case 3:
                Function0<Unit> fn3 = this.panel.onPrevious;
                if (fn3 != null) {
                    fn3.invoke();
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            default:
                Function0<Unit> fn4 = this.panel.onNext;
                if (fn4 != null) {
                    fn4.invoke();
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
        }
    }
}
