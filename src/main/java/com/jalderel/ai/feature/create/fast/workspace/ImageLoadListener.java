/*
 * Coil request listener that reports an image load result to a ReferencePanelView, but only while
 * the panel still shows the item the request was made for. It holds two indices captured when the
 * listener is created and compares each one with the panel's current selectedIndex. A result for
 * an item the user has since moved away from is dropped, and start and cancel events are ignored.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

public final class ImageLoadListener implements ImageRequest.Listener {
    public final int errorIndex;
    public final ReferencePanelView panel;
    public final int successIndex;

    public ImageLoadListener(int errorIndex, ReferencePanelView referencePanelView, int successIndex) {
        this.errorIndex = errorIndex;
        this.panel = referencePanelView;
        this.successIndex = successIndex;
    }

    @Override
    public final void onCancel(ImageRequest imageRequest) {
    }

    @Override
    public final void onError(ImageRequest imageRequest, ErrorResult errorResult) {
        ReferencePanelView panel = this.panel;
        if (errorIndex == panel.selectedIndex) {
            panel.agentPanel.bindState(PreviewState.ERROR, false);
        }
    }

    @Override
    public final void onStart(ImageRequest imageRequest) {
    }

    @Override
    public final void onSuccess(ImageRequest imageRequest, SuccessResult successResult) {
        ReferencePanelView panel = this.panel;
        if (successIndex == panel.selectedIndex) {
            panel.agentPanel.bindState(PreviewState.READY, false);
        }
    }
}
