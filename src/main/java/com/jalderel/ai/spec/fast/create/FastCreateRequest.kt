/*
 * Holds what one fast creation needs: the music, prompt, optional region and references, options,
 * model choice, product and coupon.
 */
package com.jalderel.ai.spec.fast.create

import com.jalderel.ai.spec.fast.prompt.PromptDocument

data class FastCreateRequest(
    val musicId: Long,
    val prompt: PromptDocument,
    val region: FastMusicRegion? = null,
    val references: List<FastReference> = emptyList(),
    val options: FastCreateOptions,
    val modelSelection: FastCreateModelSelection = FastCreateModelSelection.DEFAULT,
    val product: FastCreateProduct = FastCreateProduct.MUSIC_VIDEO,
    val couponNo: String? = null,
) {
    init {
        // If two references share a slot, the distinct count is smaller than the list size, so
        // construction throws IllegalArgumentException.
        require(references.map { it.slot }.distinct().size == references.size) {
            "reference slots must be unique"
        }
    }

    /** References ordered by their ordinal. */
    fun referencesForFirstChat(): List<FastReference> =
        references.sortedBy(FastReference::ordinal)
}
