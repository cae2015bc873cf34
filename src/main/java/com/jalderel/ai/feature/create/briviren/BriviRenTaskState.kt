/*
 * Holds the progress of a BriviRen task flow and derives its status and UI stage. With no task
 * loaded, the status is QUEUED while restoring and MISSING otherwise. The status property is
 * recomputed on every read.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.spec.briviren.BriviRenTask
import com.jalderel.ai.spec.briviren.BriviRenTaskError
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus
import com.jalderel.ai.spec.briviren.BriviRenUiStage

data class BriviRenTaskState(
    val flowUuid: String,
    val restoring: Boolean,
    val foreground: Boolean,
    val stageIndex: Int,
    val task: BriviRenTask?,
    val error: BriviRenTaskError?,
    val retrying: Boolean
) {
    val status: BriviRenTaskStatus get() = resolveStatus()

    fun resolveStatus(): BriviRenTaskStatus {
        return task?.status ?: if (restoring) {
            BriviRenTaskStatus.QUEUED
        } else {
            BriviRenTaskStatus.MISSING
        }
    }

    /**
     * A stageIndex that matches no entry falls back to SETTING_THE_SCENE.
     */
    fun resolveStage(): BriviRenUiStage {
        return BriviRenUiStage.entries.firstOrNull { it.index == stageIndex }
            ?: BriviRenUiStage.SETTING_THE_SCENE
    }
}
