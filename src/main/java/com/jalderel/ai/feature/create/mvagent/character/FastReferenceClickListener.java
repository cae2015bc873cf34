/*
 * Click handler shared by the fast reference asset picker's buttons, where the action code chooses
 * the effect: 0 closes the dialog, 1 clears the selection, and any other code confirms the
 * selected asset. Clearing and confirming both go through selectAsset and act only while the state
 * is active.
 */
package com.jalderel.ai.feature.create.mvagent.character;

import android.view.View;

/**
 * Click handler of the fast reference asset picker; {@code action} selects the button.
 */
public final class FastReferenceClickListener implements View.OnClickListener {
    public final int action;
    public final FastReferenceAssetPickerDialogFragment fragment;

    public FastReferenceClickListener(FastReferenceAssetPickerDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                fragment.dismiss();
                return;
            case 1:
                {
                    FastReferenceAssetPickerViewModel viewModel = fragment.getViewModel$ai();
                    if (viewModel.getStateFlow().getValue().isActive) {
                        viewModel.selectAsset(null, false);
                    }
                    return;
                }
            default:
                {
                    FastReferenceAssetPickerViewModel viewModel = fragment.getViewModel$ai();
                    FastReferenceAssetPickerState state = viewModel.getStateFlow().getValue();
                    // Confirm only while nothing is in progress
                    if (state.isActive && !state.isUploading && !state.isSubmitting && !state.getLoading()) {
                        viewModel.selectAsset(state.selectedAsset, true);
                    }
                    return;
                }
        }
    }
}
