/*
 * Holds a Fast Create model style with optional image and video model ids. Construction enforces
 * that CUSTOM carries both ids and any other style carries neither. DEFAULT is FAST with no ids,
 * and custom() builds a CUSTOM selection.
 */
package com.jalderel.ai.spec.fast.create

data class FastCreateModelSelection(
    val style: FastCreateModelStyle = FastCreateModelStyle.FAST,
    val imageModelId: Int? = null,
    val videoModelId: Int? = null,
) {
    init {
        if (style == FastCreateModelStyle.CUSTOM) {
            requireNotNull(imageModelId) { "Custom requires imageModelId" }
            requireNotNull(videoModelId) { "Custom requires videoModelId" }
        } else {
            // Both ids must be null, so STUDIO with imageModelId 5 throws
            // IllegalArgumentException.
            require(imageModelId == null && videoModelId == null) {
                "Studio and Fast must not include custom model ids"
            }
        }
    }

    companion object {
        val DEFAULT = FastCreateModelSelection()

        fun custom(
            imageModelId: Int = 108,
            videoModelId: Int = 110,
        ): FastCreateModelSelection = FastCreateModelSelection(
            style = FastCreateModelStyle.CUSTOM,
            imageModelId = imageModelId,
            videoModelId = videoModelId,
        )
    }
}
