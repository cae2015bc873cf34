/*
 * Coil listener tied to one FastReferenceAssetViewHolder. A failed load sets the holder's
 * loadFailed flag, shows its status view with retry text and hides the progress bar. A successful
 * load clears the flag and hides the status view. Start and cancel change nothing, so a cancelled
 * request leaves the cell as it last was.
 */
package com.jalderel.ai.feature.create.mvagent.character;

import android.view.View;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

import com.jalderel.ai.R;

/**
 * Shows the retry overlay of an asset cell when its image fails to load.
 */
public final class CharacterImageListener implements ImageRequest.Listener {
    public final FastReferenceAssetViewHolder host;

    public CharacterImageListener(FastReferenceAssetViewHolder host) {
        this.host = host;
    }

    @Override
    public void onStart(ImageRequest request) {
    }

    @Override
    public void onError(ImageRequest request, ErrorResult result) {
        FastReferenceAssetViewHolder host = this.host;
        host.loadFailed = true;
        host.getStatusView().setVisibility(View.VISIBLE);
        host.getProgressBar().setVisibility(View.GONE);
        host.getStatusText().setText(host.itemView.getContext().getString(R.string.character_image_retry));
    }

    @Override
    public void onCancel(ImageRequest request) {
    }

    @Override
    public void onSuccess(ImageRequest request, SuccessResult result) {
        FastReferenceAssetViewHolder host = this.host;
        host.loadFailed = false;
        host.getStatusView().setVisibility(View.GONE);
    }
}
