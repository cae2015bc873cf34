/*
 * Coil listener tied to one CharacterCardViewHolder. A failed load sets the holder's loadFailed
 * flag, shows the upload status overlay with retry text and hides the upload progress, so the
 * overlay doubles as the error view. A successful load clears the flag and hides the overlay.
 * Start and cancel leave the card unchanged.
 */
package com.jalderel.ai.feature.create.mvagent.character;

import android.view.View;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

import com.jalderel.ai.R;

/**
 * Shows the retry overlay of a character card when its image fails to load.
 */
public final class ReferenceImageListener implements ImageRequest.Listener {
    public final CharacterCardViewHolder host;

    public ReferenceImageListener(CharacterCardViewHolder host) {
        this.host = host;
    }

    @Override
    public void onStart(ImageRequest request) {
    }

    @Override
    public void onError(ImageRequest request, ErrorResult result) {
        CharacterCardViewHolder host = this.host;
        host.loadFailed = true;
        host.getUploadStatusOverlay().setVisibility(View.VISIBLE);
        host.getUploadProgress().setVisibility(View.GONE);
        host.getUploadStatusText().setText(host.itemView.getContext().getString(R.string.character_image_retry));
    }

    @Override
    public void onCancel(ImageRequest request) {
    }

    @Override
    public void onSuccess(ImageRequest request, SuccessResult result) {
        CharacterCardViewHolder host = this.host;
        host.loadFailed = false;
        host.getUploadStatusOverlay().setVisibility(View.GONE);
    }
}
