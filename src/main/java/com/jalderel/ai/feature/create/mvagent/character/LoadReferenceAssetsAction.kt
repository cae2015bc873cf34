/*
 * Loads one page of generated images from an anchor and merges it into the asset picker's state,
 * appending to the current items or replacing them.
 */
package com.jalderel.ai.feature.create.mvagent.character

import kotlinx.coroutines.flow.update

suspend fun FastReferenceAssetPickerViewModel.loadReferenceAssets(
    anchor: String?,
    append: Boolean,
) {
    // Both loading flags are cleared on either outcome. On failure, the items and paging fields
    // are kept and the message falls back to a fixed text.
    assetService.loadGeneratedImages(anchor).fold(
        onSuccess = { page ->
            state.update { current ->
                current.copy(
                    items = if (append) current.items + page.items else page.items,
                    nextAnchor = page.nextAnchor,
                    end = page.end,
                    loading = false,
                    loadingMore = false,
                )
            }
        },
        onFailure = { throwable ->
            state.update { current ->
                current.copy(
                    loading = false,
                    loadingMore = false,
                    errorMessage = throwable.message ?: "Could not load assets",
                )
            }
        },
    )
}
