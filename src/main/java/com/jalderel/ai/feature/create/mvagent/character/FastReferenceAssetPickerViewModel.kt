/*
 * Pages through generated images from FastReferenceAssetService into one StateFlow holding the
 * items, loading flags, error message, next-page anchor and end marker. Each loadAssets call
 * cancels the previous job, so only the latest request writes results.
 */
package com.jalderel.ai.feature.create.mvagent.character

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalderel.ai.spec.fast.reference.FastReferenceAssetService
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FastReferenceAssetPickerViewModel(
    internal val assetService: FastReferenceAssetService,
) : ViewModel() {

    internal val state = MutableStateFlow(FastReferenceAssetPickerState())
    val stateFlow: MutableStateFlow<FastReferenceAssetPickerState> = state

    var loadJob: Job? = null

    fun loadAssets(query: String?, refresh: Boolean) {
        // refresh = true continues from the stored anchor and keeps the current items. false
        // restarts with a null anchor, an empty list and end reset to false.
        val cursor = if (refresh) state.value.nextAnchor else null
        loadJob?.cancel()
        state.update {
            it.copy(
                loading = !refresh,
                loadingMore = refresh,
                errorMessage = null,
                items = if (refresh) it.items else emptyList(),
                nextAnchor = if (refresh) it.nextAnchor else null,
                end = if (refresh) it.end else false
            )
        }
        loadJob = viewModelScope.launch {
            assetService.loadGeneratedImages(anchor = cursor)
                .onSuccess { page ->
                    // A typed query keeps only the assets whose name contains it.
                    val found = page.items.filter { query.isNullOrBlank() || it.name.contains(query, ignoreCase = true) }
                    state.update { current ->
                        val mergedItems = if (refresh) current.items + found else found
                        current.copy(
                            loading = false,
                            loadingMore = false,
                            errorMessage = null,
                            items = mergedItems,
                            nextAnchor = page.nextAnchor,
                            end = page.end
                        )
                    }
                }
                .onFailure { error ->
                    state.update {
                        // Items and anchor are kept on failure, so a later load more resumes from
                        // the same anchor.
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            errorMessage = error.message ?: "Load assets failed"
                        )
                    }
                }
        }
    }
}
