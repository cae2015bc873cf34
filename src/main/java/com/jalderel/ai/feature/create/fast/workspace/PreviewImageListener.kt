/*
 * Reports a coil image load outcome to the preview dialog's state view, but only while the load
 * still belongs to the dialog's current view generation and current card. Start and cancel are
 * ignored, so a cancelled load leaves the shown state as it was.
 */
package com.jalderel.ai.feature.create.fast.workspace

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

class PreviewImageListener(
    private val errorRequestId: Int,
    private val fragment: FastWorkspaceMediaPreviewDialogFragment,
    private val errorItem: PreviewItem,
    private val successRequestId: Int,
    private val successItem: PreviewItem
) : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) {}

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        // A stale request id, or a card change since the load began, drops the result, so an old
        // load cannot overwrite the state of a newer card.
        if (successRequestId != fragment.viewGeneration) return
        if (fragment.currentCard()?.card?.identity != successItem.card.identity) return
        fragment.stateView?.bindState(PreviewState.READY, false)
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        if (errorRequestId != fragment.viewGeneration) return
        if (fragment.currentCard()?.card?.identity != errorItem.card.identity) return
        fragment.stateView?.bindState(PreviewState.ERROR, false)
    }

    override fun onCancel(request: ImageRequest) {}
}
