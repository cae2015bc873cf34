/*
 * Describes one video model's credit rates per resolution, its aspect ratios and its duration
 * bounds. The keys of the credit map also serve as the supported resolutions, and inputs go
 * through catalog normalization before any lookup.
 */
package com.jalderel.ai.spec.fast.create

data class FastCreateVideoModel(
    val id: Int,
    val name: String,
    val creditsPerSecondByResolution: Map<String, Int>,
    val aspectRatios: Set<String>,
    val minSeconds: Int,
    val maxSeconds: Int,
) {
    /**
     * Returns null when the normalized resolution has no rate.
     */
    fun creditsPerSecond(resolution: String): Int? =
        creditsPerSecondByResolution[FastCreateModelCatalog.normalizeResolution(resolution)]

    val supportedResolutions: Set<String> get() = creditsPerSecondByResolution.keys

    /**
     * Checks the aspect ratio first, then the resolution, and returns null when both fit. When the
     * model has a single resolution, such as only "720p", the message names that sole option
     * instead of the rejected one.
     */
    fun incompatibilityReason(aspectRatio: String, resolution: String): String? {
        val normalizedAspectRatio = FastCreateModelCatalog.normalizeAspectRatio(aspectRatio)
        val normalizedResolution = FastCreateModelCatalog.normalizeResolution(resolution)
        return when {
            normalizedAspectRatio !in aspectRatios ->
                "$name does not support $normalizedAspectRatio."

            normalizedResolution !in supportedResolutions && supportedResolutions.size == 1 ->
                "$name supports ${supportedResolutions.single()} only."

            normalizedResolution !in supportedResolutions ->
                "$name does not support $normalizedResolution."

            else -> null
        }
    }
}
