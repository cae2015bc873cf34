/*
 * Sealed set of results reported back for a task: an updated task, a failure carrying a task
 * error, or a restore outcome whose task may be null.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.spec.briviren.BriviRenTask
import com.jalderel.ai.spec.briviren.BriviRenTaskError

sealed class BriviRenTaskResultIntent : ResultIntent {
    data class TaskUpdated(
        val task: BriviRenTask,
    ) : BriviRenTaskResultIntent()

    data class Failed(
        val error: BriviRenTaskError,
    ) : BriviRenTaskResultIntent()

    data class Restored(
        val task: BriviRenTask?,
    ) : BriviRenTaskResultIntent()
}
