/*
 * Translates a service stage name and task status into one of four UI stages, and keeps the shown
 * stage from going backward. uiStage checks for a completed status first, then lowercases the
 * stage name and tests it against four fixed sets, latest stage first. Names found in no set fall
 * back to the opening stage. advance keeps the larger of a stored index and a new stage's index.
 */
package com.jalderel.ai.spec.briviren

object BriviRenStagePolicy {

    private val settingTheScene = setOf(
        "queued", "preparing", "scene_anchors", "scene_anchors_waiting"
    )

    private val buildingThePerformance = setOf(
        "audio_analysis",
        "planned",
        "source_generation",
        "source_generation_waiting",
        "source_assembly"
    )

    private val shapingTheVocals = setOf(
        "lip_sync", "lip_sync_waiting"
    )

    private val finalPolish = setOf(
        "final_assembly", "completed"
    )

    /**
     * Example: stored 2 and incoming index 1 give 2, so an out-of-order update never lowers the
     * shown stage.
     */
    fun advance(
        localIndex: Int,
        incoming: BriviRenUiStage
    ): Int = maxOf(localIndex, incoming.index)

    fun uiStage(
        serviceStage: String?,
        status: BriviRenTaskStatus
    ): BriviRenUiStage = when {
        status == BriviRenTaskStatus.COMPLETED -> {
            BriviRenUiStage.FINAL_POLISH
        }

        // Lowercasing lets "Lip_Sync" match; a null stage matches no set.
        serviceStage?.lowercase().orEmpty() in finalPolish -> {
            BriviRenUiStage.FINAL_POLISH
        }

        serviceStage?.lowercase().orEmpty() in shapingTheVocals -> {
            BriviRenUiStage.SHAPING_THE_VOCALS
        }

        serviceStage?.lowercase().orEmpty() in buildingThePerformance -> {
            BriviRenUiStage.BUILDING_THE_PERFORMANCE
        }

        serviceStage?.lowercase().orEmpty() in settingTheScene -> {
            BriviRenUiStage.SETTING_THE_SCENE
        }

        // A queued status and every other unmatched case give the same opening stage.
        status == BriviRenTaskStatus.QUEUED -> {
            BriviRenUiStage.SETTING_THE_SCENE
        }

        else -> BriviRenUiStage.SETTING_THE_SCENE
    }
}
