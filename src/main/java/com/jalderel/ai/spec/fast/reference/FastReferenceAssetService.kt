package com.jalderel.ai.spec.fast.reference

/**
 * Loads generated images page by page, starting after the given anchor.
 */
interface FastReferenceAssetService {
    /**
     * Used when callers omit limit.
     */
    companion object {
        const val DEFAULT_PAGE_SIZE: Int = 24
    }

    /**
     * Pass the previous page's nextAnchor here to fetch the following page.
     */
    suspend fun loadGeneratedImages(
        anchor: String?,
        limit: Int = DEFAULT_PAGE_SIZE,
    ): Result<FastReferenceAssetPage>
}
