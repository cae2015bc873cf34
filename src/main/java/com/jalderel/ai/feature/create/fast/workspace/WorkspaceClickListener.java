/*
 * Click listener for a WorkspacePromptView. Mode 0 reads the panel's visibility and then returns.
 * Any other mode toggles whether the prompt is expanded.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WorkspaceClickListener implements View.OnClickListener {
    public final int mode;
    public final WorkspacePromptView owner;

    public WorkspaceClickListener(WorkspacePromptView view, int mode) {
        this.mode = mode;
        this.owner = view;
    }

    @Override
    public void onClick(View view) {
        int mode = this.mode;
        WorkspacePromptView workspacePromptView = this.owner;
        switch (mode) {
            case 0: {
                if (workspacePromptView.state.visibility != PanelVisibility.HIDDEN) {
                    return;
                }
                return;
            }

            default:
                // A prompt that cannot expand can still collapse if it is already expanded. A
                // prompt that is neither expanded nor expandable ignores the click.
                if (workspacePromptView.canExpand || workspacePromptView.expanded) {
                    boolean expanded = !workspacePromptView.expanded;
                    workspacePromptView.expanded = expanded;
                    Function1<? super Boolean, Unit> function1 = workspacePromptView.onExpandedChanged;
                    if (function1 != null) {
                        // The callback is told the new state before showPromptText redraws the
                        // text.
                        function1.invoke(expanded);
                    }
                    workspacePromptView.showPromptText();
                }
        }
    }
}
