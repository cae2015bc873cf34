/*
 * Routes clicks on the two tabs of a params screen to the view model. Kind 0 selects the chat tab
 * unconditionally, and any other kind tries to select the preview tab.
 */
package com.jalderel.ai.feature.create.onbeat.params;

import android.view.View;
import android.widget.Toast;

import com.jalderel.ai.R;
import com.jalderel.ai.feature.create.onbeat.generation.GenerationTab;
import com.jalderel.ai.feature.create.onbeat.generation.GenerationUiState;

/**
 * Tab clicks of OnbeatParamsActivity; the preview tab waits until the segments have loaded.
 */
public final class OnbeatParamsClickListener implements View.OnClickListener {
    public final int kind;
    public final OnbeatParamsActivity activity;

    public OnbeatParamsClickListener(OnbeatParamsActivity onbeatParamsActivity, int i) {
        this.kind = i;
        this.activity = onbeatParamsActivity;
    }

    @Override
    public final void onClick(View view) {
        OnbeatParamsActivity onbeatParamsActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Selecting the chat tab needs no loaded data.
                onbeatParamsActivity.getViewModel().selectTab(GenerationTab.Chat);
                return;
            default:
                // The check reads the UI state value at click time. Only a segments value that is
                // a success state lets the preview tab open, and any other segments value shows
                // the toast.
                if (!(((GenerationUiState) onbeatParamsActivity.getViewModel().getUiState().getValue()).getSegments() instanceof app.quadavik.ui.SuccessState)) {
                    // While the segments are still loading, the current tab stays selected.
                    Toast.makeText(onbeatParamsActivity, R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    onbeatParamsActivity.getViewModel().selectTab(GenerationTab.Preview);
                    return;
                }
        }
    }
}
