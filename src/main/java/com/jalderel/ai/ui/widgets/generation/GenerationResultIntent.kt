/*
 * Results fed back into the generation store: a stage's new status with an optional payload, a
 * polling error, or cancellation.
 */
package com.jalderel.ai.ui.widgets.generation

import com.jalderel.ai.mvi.ResultIntent

sealed class GenerationResultIntent : ResultIntent {
    data class StageProgressUpdated(val stageIndex: Int, val status: StageStatus, val data: Any?) : GenerationResultIntent()
    data class PollError(val error: String) : GenerationResultIntent()
    data object TaskCancelled : GenerationResultIntent()
}
