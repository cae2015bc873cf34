/*
 * Updates a card preview's overlay when a Coil image load finishes, and ignores results for a card
 * the view no longer shows.
 */
package com.jalderel.ai.feature.create.fast.workspace

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

private class CardImageListener(
    private val requestId: Int,
    private val view: CardPreviewView,
    private val card: FastWorkspaceContentCard,
    private val successRequestId: Int,
    private val successCard: FastWorkspaceContentCard
) : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) = Unit

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        // Drops the result if the view has started another request or now shows a different card,
        // so a late load cannot mark the wrong card READY.
        if (successRequestId != view.requestId || view.card?.identity != successCard.identity) return
        view.overlayView.bindState(FastWorkspacePreviewState.READY, false)
    }

    override fun onCancel(request: ImageRequest) = Unit

    override fun onError(request: ImageRequest, result: ErrorResult) {
        // The same staleness check guards the error state.
        if (requestId != view.requestId || view.card?.identity != card.identity) return
        view.overlayView.bindState(FastWorkspacePreviewState.ERROR, false)
    }
}
