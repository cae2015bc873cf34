/*
 * Describes an image model and its credit price for each aspect ratio.
 */
package com.jalderel.ai.spec.fast.create

data class FastCreateImageModel(
    val id: Int,
    val name: String,
    val creditsPerImageByAspectRatio: Map<String, Int>,
) {
    /**
     * The ratio is normalized first, so an unknown ratio is charged at the 16:9 price, and the
     * error fires only when that normalized key is missing from the map.
     */
    fun creditsPerImage(aspectRatio: String): Int =
        creditsPerImageByAspectRatio[FastCreateModelCatalog.normalizeAspectRatio(aspectRatio)]
            ?: error("Missing image credit price for $aspectRatio")
}
