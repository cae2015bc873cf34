/*
 * Copies a prompt view's text to the system clipboard when run with kind 0. Any other kind reads
 * the panel visibility and returns with no further effect. Because the kind is fixed at
 * construction, one class serves several callbacks of WorkspacePromptView.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.jalderel.ai.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class CopyPromptAction implements Function0 {
    public final int kind;
    public final WorkspacePromptView owner;

    public CopyPromptAction(WorkspacePromptView workspacePromptView, int kind) {
        this.kind = kind;
        this.owner = workspacePromptView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The copy is skipped whenever StringsKt.O returns true for the prompt.
                if (!StringsKt.O(this.owner.prompt)) {
                    ClipboardManager clipboardManager = this.owner.getContext().getSystemService(ClipboardManager.class);
                    // getSystemService can return null, and then the copy is dropped with no
                    // error. The clip label comes from a string resource, not from the prompt.
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(this.owner.getContext().getString(R.string.fast_workspace_prompt_content), this.owner.prompt));
                    }
                }
                return Unit.a;
            default:
                PanelVisibility visibility = this.owner.state.visibility;
                PanelVisibility hidden = PanelVisibility.HIDDEN;
                return Unit.a;
        }
    }
}
