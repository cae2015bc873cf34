/*
 * Holds a fixed catalog of image and video models with their credit prices, along with the rules
 * that look up, normalize and validate a selection. Dance gets the shared video models plus its
 * own extra ones, and lookups by id search that combined list. validate runs its checks in order:
 * the product's style policy, a blocked video id, and then, for CUSTOM style only, image and video
 * support, full image pricing and the video model's own ratio and resolution check. A null result
 * means no check rejected the selection.
 */
package com.jalderel.ai.spec.fast.create

object FastCreateModelCatalog {
    const val DEFAULT_IMAGE_MODEL_ID = 108
    const val DEFAULT_VIDEO_MODEL_ID = 110
    /**
     * This is the same id as the default video model, and it is also in seedanceVideoModelIds, so
     * the default video choice needs authorization.
     */
    const val SEEDANCE_AUTHORIZATION_MODEL_ID = 110

    /**
     * These are the only ratios normalizeAspectRatio keeps, and validate requires each image
     * model's price keys to match this set exactly.
     */
    val aspectRatios = setOf("16:9", "9:16", "1:1", "4:3", "3:4")

    /**
     * Id 108 prices vary by ratio, for example 115 for 1:1 and 79 for 4:3, while ids 80 and 64 use
     * associateWith to set one flat price for every ratio.
     */
    val imageModels: List<FastCreateImageModel> = listOf(
        FastCreateImageModel(
            id = DEFAULT_IMAGE_MODEL_ID,
            name = "GPT-Image 2",
            creditsPerImageByAspectRatio = mapOf(
                "16:9" to 84,
                "9:16" to 84,
                "1:1" to 115,
                "4:3" to 79,
                "3:4" to 79,
            ),
        ),
        FastCreateImageModel(
            id = 80,
            name = "Nano Banana 2",
            creditsPerImageByAspectRatio = aspectRatios.associateWith { 23 },
        ),
        FastCreateImageModel(
            id = 64,
            name = "Nano Banana Pro",
            creditsPerImageByAspectRatio = aspectRatios.associateWith { 46 },
        ),
    )

    /**
     * Prices are per second and keyed by resolution, and id 101 has only a 720p price.
     */
    val videoModels: List<FastCreateVideoModel> = listOf(
        FastCreateVideoModel(
            id = 111,
            name = "HappyHorse",
            creditsPerSecondByResolution = mapOf("720p" to 73, "1080p" to 146),
            aspectRatios = aspectRatios,
            minSeconds = 3,
            maxSeconds = 15,
        ),
        FastCreateVideoModel(
            id = 104,
            name = "Wan2.7",
            creditsPerSecondByResolution = mapOf("720p" to 53, "1080p" to 79),
            aspectRatios = aspectRatios,
            minSeconds = 2,
            maxSeconds = 10,
        ),
        FastCreateVideoModel(
            id = 110,
            name = "Seedance 2.0",
            creditsPerSecondByResolution = mapOf("720p" to 71, "1080p" to 174),
            aspectRatios = aspectRatios,
            minSeconds = 4,
            maxSeconds = 15,
        ),
        FastCreateVideoModel(
            id = 101,
            name = "Seedance 2.0 Fast",
            creditsPerSecondByResolution = mapOf("720p" to 57),
            aspectRatios = aspectRatios,
            minSeconds = 4,
            maxSeconds = 15,
        ),
    )

    /**
     * videoModelsFor offers these only for DANCE, yet videoModel still finds them for any caller.
     */
    val danceOnlyVideoModels: List<FastCreateVideoModel> = listOf(
        FastCreateVideoModel(
            id = 134,
            name = "Seedance 2.5",
            creditsPerSecondByResolution = mapOf("720p" to 103),
            aspectRatios = aspectRatios,
            minSeconds = 4,
            maxSeconds = 15,
        ),
    )

    /**
     * Covers 110 and 101 from the shared list plus the dance-only 134.
     */
    private val seedanceVideoModelIds = setOf(110, 101, 134)

    fun videoModelsFor(product: FastCreateProduct): List<FastCreateVideoModel> =
        when (product) {
            FastCreateProduct.MUSIC_VIDEO -> videoModels
            // Shared models come first and dance-only models follow, so an id lookup checks the
            // shared entries first.
            FastCreateProduct.DANCE -> videoModels + danceOnlyVideoModels
        }

    fun imageModel(id: Int?): FastCreateImageModel? = imageModels.firstOrNull { it.id == id }

    /**
     * This searches the DANCE superset, so 134 is found regardless of product, while validate
     * searches only the product's own list.
     */
    fun videoModel(id: Int?): FastCreateVideoModel? =
        videoModelsFor(FastCreateProduct.DANCE).firstOrNull { it.id == id }

    /**
     * A null id is not in the set, so the result is false.
     */
    fun requiresSeedanceAuthorization(videoModelId: Int?): Boolean =
        videoModelId in seedanceVideoModelIds

    /**
     * Any value outside aspectRatios, such as "21:9" or "16x9", falls back to "16:9".
     */
    fun normalizeAspectRatio(value: String): String =
        value.takeIf { it in aspectRatios } ?: "16:9"

    /**
     * For example, "1080p60" and "1080" give "1080p", while "1080i" or "4k" give "720p".
     */
    fun normalizeResolution(value: String): String =
        if (value.contains("1080p") || value == "1080") "1080p" else "720p"

    fun validate(
        selection: FastCreateModelSelection,
        aspectRatio: String,
        resolution: String,
        product: FastCreateProduct = FastCreateProduct.MUSIC_VIDEO,
    ): String? {
        // The style policy is checked first, so a FAST selection for a disallowed product is
        // rejected before any model check.
        if (
            selection.style == FastCreateModelStyle.FAST &&
            !FastCreateProductPolicy.allowsFastStyle(product)
        ) {
            return "Dance does not support Fast model style."
        }
        // This id is rejected for every style, because the check runs before the CUSTOM gate.
        if (selection.videoModelId == 131) {
            return "MiniMax H3 is blocked until the Dance 720p contract is closed."
        }
        // Non-CUSTOM styles skip every model check below and pass.
        if (selection.style != FastCreateModelStyle.CUSTOM) return null
        val image = imageModel(selection.imageModelId) ?: return "Unsupported image model."
        // Only this product's models are searched, so 134 is reported unsupported under
        // MUSIC_VIDEO.
        val video = videoModelsFor(product).firstOrNull { it.id == selection.videoModelId } ?: return "Unsupported video model."
        // Sets are compared for equality, so either a missing or an extra ratio key fails.
        if (image.creditsPerImageByAspectRatio.keys != aspectRatios) return "Image model pricing is incomplete."
        // The video model's own check decides the result, where null means the selection passed.
        return video.incompatibilityReason(aspectRatio, resolution)
    }
}
