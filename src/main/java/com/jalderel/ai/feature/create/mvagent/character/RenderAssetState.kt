package com.jalderel.ai.feature.create.mvagent.character

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible

/**
 * Shows one asset-picker state: the loading overlay while the first page loads, the empty view
 * when a finished load found nothing, and the load-more row while more pages remain (its spinner
 * replaces the label while the next page loads).
 */
internal fun renderAssetState(
    emptyView: View,
    paginationView: View,
    loadingOverlay: View,
    loadMoreProgress: View,
    loadMoreText: TextView,
    state: FastReferenceAssetPickerState,
) {
    loadingOverlay.isVisible = state.loading
    emptyView.isVisible = !state.loading && state.items.isEmpty()
    paginationView.isVisible = state.items.isNotEmpty() && (!state.end || state.loadingMore)
    loadMoreProgress.isVisible = state.loadingMore
    loadMoreText.isVisible = !state.loadingMore
}
