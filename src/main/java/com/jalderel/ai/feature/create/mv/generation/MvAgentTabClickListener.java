/*
 * Click handler for the two tabs of MvAgentGenerationActivity: it forwards a tab choice to the
 * activity's view model, and the mode given at construction decides which tab.
 */
package com.jalderel.ai.feature.create.mv.generation;

import android.view.View;

public final class MvAgentTabClickListener implements View.OnClickListener {
    /**
     * 0 selects the Chat tab; any other value, including 1 or negatives, selects Preview.
     */
    public final int mode;
    public final MvAgentGenerationActivity activity;

    public MvAgentTabClickListener(MvAgentGenerationActivity mvAgentGenerationActivity, int i) {
        this.mode = i;
        this.activity = mvAgentGenerationActivity;
    }

    @Override
    public final void onClick(View it) {
        int i = this.mode;
        MvAgentGenerationActivity this$0 = this.activity;
        switch (i) {
            case 0:
                int i2 = MvAgentGenerationActivity.staticMarker;
                this$0.getViewModel().selectTab(ActiveTab.Chat);
                return;
            default:
                int i3 = MvAgentGenerationActivity.staticMarker;
                this$0.getViewModel().selectTab(ActiveTab.Preview);
                return;
        }
    }
}
