/*
 * Classifies a card's free-form status text to decide whether the card is shown and which preview
 * state it gets, and both decisions go through normalizeStatus first.
 */
package com.jalderel.ai.feature.create.fast.workspace

import cards.isPlaceholderCard

internal object CardStatus {
    private val knownStatuses = setOf(
        "loading",
        "pending",
        "submitted",
        "running",
        "generating",
        "failed",
        "error",
        "warning",
        "stale",
        "retry_required",
    )

    private val pendingStatuses = setOf(
        "loading",
        "pending",
        "submitted",
        "running",
        "generating",
    )

    private val failedStatuses = setOf(
        "failed",
        "error",
        "stale",
        "retry_required",
    )

    /**
     * Null becomes empty, and " Retry-Required " becomes "retry_required", which matches the sets
     * above.
     */
    fun normalizeStatus(rawStatus: String?): String {
        return rawStatus
            .orEmpty()
            .trim()
            .lowercase()
            .replace('-', '_')
            .replace(' ', '_')
    }

    fun shouldDisplayCard(card: FastWorkspaceContentCard): Boolean {
        // Checks run in order: placeholders are hidden even with media, SCENES cards always show,
        // any media URL shows the card, and otherwise the status must be known.
        if (card.isPlaceholderCard()) return false
        if (card.identity.kind == FastWorkspaceContentKind.SCENES) return true
        if (!card.mediaUrl.isNullOrBlank() || !card.thumbnailUrl.isNullOrBlank()) return true
        val normalizedStatus = normalizeStatus(card.status)
        return normalizedStatus in knownStatuses
    }

    fun resolveCardState(card: FastWorkspaceContentCard): FastWorkspacePreviewState {
        val normalizedStatus = normalizeStatus(card.status)
        // Status wins over media, so a "running" card with a mediaUrl is LOADING, and an unknown
        // status with no URLs is EMPTY.
        return when {
            normalizedStatus in pendingStatuses -> FastWorkspacePreviewState.LOADING
            normalizedStatus in failedStatuses -> FastWorkspacePreviewState.ERROR
            normalizedStatus == "warning" -> FastWorkspacePreviewState.MANUAL_STOP
            card.mediaUrl.isNullOrBlank() && card.thumbnailUrl.isNullOrBlank() ->
                FastWorkspacePreviewState.EMPTY
            else -> FastWorkspacePreviewState.READY
        }
    }
}
