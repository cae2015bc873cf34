/*
 * Gives one click handler class four behaviours, picked by kind, each acting on the fragment's
 * view model. Moving forward first reads the current UI state. If the needed data is not yet a
 * success state, it shows a short toast and does not change stage.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages;

import android.view.View;
import android.widget.Toast;

import com.jalderel.ai.R;
import com.jalderel.ai.feature.create.onbeat.generation.GenerationUiState;

/**
 * Click handlers of MusicMatchingFragment; moving on to a later stage
 * waits until the data it needs has loaded.
 */
public final class MusicMatchingClickListener implements View.OnClickListener {
    public final int kind;
    public final MusicMatchingFragment fragment;

    public MusicMatchingClickListener(MusicMatchingFragment musicMatchingFragment, int i) {
        this.kind = i;
        this.fragment = musicMatchingFragment;
    }

    @Override
    public final void onClick(View view) {
        MusicMatchingFragment musicMatchingFragment = this.fragment;
        switch (this.kind) {
            case 0:
                // Kind 0 moves to stage 1 only once the segments are loaded, and then sends the
                // text continue as a chat message.
                if (!(((GenerationUiState) musicMatchingFragment.getViewModel().getUiState().getValue()).getSegments() instanceof app.quadavik.ui.SuccessState)) {
                    Toast.makeText(musicMatchingFragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The stage is selected before the message is sent.
                    musicMatchingFragment.getViewModel().selectStage(1);
                    musicMatchingFragment.getViewModel().sendMessage("continue");
                    return;
                }
            case 1:
                // Kind 1 goes back to stage 0 with no data check.
                musicMatchingFragment.getViewModel().selectStage(0);
                return;
            case 2:
                // Kind 2 checks the same segments state as kind 0, but selects stage 1 without
                // sending a message.
                if (!(((GenerationUiState) musicMatchingFragment.getViewModel().getUiState().getValue()).getSegments() instanceof app.quadavik.ui.SuccessState)) {
                    Toast.makeText(musicMatchingFragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    musicMatchingFragment.getViewModel().selectStage(1);
                    return;
                }
            default:
                // Every other kind checks the material state instead of the segments before moving
                // to stage 2. For example, kind 3 with the material still loading only shows the
                // toast.
                if (!(((GenerationUiState) musicMatchingFragment.getViewModel().getUiState().getValue()).getMaterial() instanceof app.quadavik.ui.SuccessState)) {
                    Toast.makeText(musicMatchingFragment.requireContext(), R.string.onbeat_wait_for_data, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    musicMatchingFragment.getViewModel().selectStage(2);
                    return;
                }
        }
    }


}
