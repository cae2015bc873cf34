/*
 * Gives each of the four user-facing progress stages a zero-based index, a display title and a
 * description. The indexes run 0 to 3 in declaration order, so each one equals its entry's
 * ordinal.
 */
package com.jalderel.ai.spec.briviren

/**
 * User-facing stage explanation for the four-step Photo Karaoke progress.
 */
enum class BriviRenUiStage(
    val index: Int,
    val title: String,
    val description: String,
) {
    /**
     * The indexes are written out by hand, so reordering the entries changes each ordinal but
     * leaves each index as it is.
     */
    SETTING_THE_SCENE(
        index = 0,
        title = "Setting the scene",
        description = "Composing your portrait, scene, and selected music into a performance setup.",
    ),
    BUILDING_THE_PERFORMANCE(
        index = 1,
        title = "Building the performance",
        description = "Directing the one-shot performance clips and carrying the final frame forward for continuity.",
    ),
    SHAPING_THE_VOCALS(
        index = 2,
        title = "Shaping the vocals",
        description = "Aligning the singer's mouth movement to the selected vocal timing.",
    ),
    FINAL_POLISH(
        index = 3,
        title = "Final polish",
        description = "Blending the performance, vocals, and music into the final video.",
    ),
}
