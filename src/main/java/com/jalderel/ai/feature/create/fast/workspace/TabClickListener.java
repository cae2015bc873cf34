/*
 * Click handler that switches the host fragment's active tab through setActiveTab. Kind 0 chooses
 * the conversation tab and every other kind the storyboard tab.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.view.View;

public final class TabClickListener implements View.OnClickListener {
    public final int kind;
    public final FastWorkspaceHostFragment fragment;

    public TabClickListener(FastWorkspaceHostFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The listener holds the fragment directly, so the fragment stays reachable for as long as
        // the listener does.
        FastWorkspaceHostFragment host = this.fragment;
        switch (this.kind) {
            case 0:
                host.setActiveTab(FastWorkspaceTab.CONVERSATION);
                return;
            default:
                host.setActiveTab(FastWorkspaceTab.STORYBOARD);
                return;
        }
    }
}
