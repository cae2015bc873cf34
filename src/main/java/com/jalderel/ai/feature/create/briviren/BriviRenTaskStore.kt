/*
 * Turns user actions on one task flow into new state, with an optional command and side effects,
 * and folds command results back into state. Open sets the flow id and asks for a Restore.
 * Foreground, Background and Back then start or stop polling. Retry, Download and OpenExternal act
 * only when the current task has a task id or a final video URL. Restored and TaskUpdated results
 * are folded the same way, and every result clears restoring and retrying.
 */
package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.briviren.BriviRenLocalStore
import com.jalderel.ai.spec.briviren.BriviRenService
import com.jalderel.ai.spec.briviren.BriviRenStagePolicy
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus

/**
 * The store starts with restoring set and an empty flow id, so a Foreground that arrives before
 * Open sends Query with that empty id.
 */
class BriviRenTaskStore(
    private val service: BriviRenService,
    private val localStore: BriviRenLocalStore,
) : MviStore<BriviRenTaskState>(
    BriviRenTaskState(
        flowUuid = "",
        restoring = true,
        foreground = true,
        stageIndex = 0,
        task = null,
        error = null,
        retrying = false,
    ),
) {
    override fun reduceUser(state: BriviRenTaskState, intent: UserIntent): ReduceResult<BriviRenTaskState> {
        return when (intent) {
            is BriviRenTaskUserIntent.Open -> ReduceResult(
                state.copy(flowUuid = intent.flowUuid, restoring = true, error = null),
                BriviRenTaskCommand.Restore(intent.flowUuid),
            )

            // Polling is wanted only while the task is queued or running, or is still being
            // restored; any other status sends StopPolling instead.
            BriviRenTaskUserIntent.Foreground -> ReduceResult(
                state.copy(foreground = true),
                if (state.status == BriviRenTaskStatus.QUEUED || state.status == BriviRenTaskStatus.RUNNING || state.restoring) {
                    BriviRenTaskCommand.Query(state.flowUuid)
                } else {
                    BriviRenTaskCommand.StopPolling
                },
            )

            BriviRenTaskUserIntent.Background -> ReduceResult(
                state.copy(foreground = false),
                BriviRenTaskCommand.StopPolling,
            )

            BriviRenTaskUserIntent.Retry -> {
                val taskId = state.task?.taskId
                // Only a retryable flag that is explicitly false blocks a retry; a task with no
                // error, or with an error whose retryable is null, still reaches the Retry
                // command.
                if (taskId.isNullOrBlank() || state.task?.error?.retryable == false) {
                    ReduceResult(state)
                } else {
                    // retrying stays set until a result intent comes back and clears it.
                    ReduceResult(
                        state.copy(retrying = true),
                        BriviRenTaskCommand.Retry(taskId),
                    )
                }
            }

            BriviRenTaskUserIntent.Download -> {
                val url = state.task?.finalVideoUrl
                if (url.isNullOrBlank()) {
                    ReduceResult(state)
                } else {
                    // The file name comes from the flow id, so flowUuid "f1" gives
                    // "photo-karaoke-f1.mp4"; the state itself is left unchanged.
                    ReduceResult(
                        state,
                        sideEffects = listOf(BriviRenTaskSideEffect.Download(url, "photo-karaoke-${state.flowUuid}.mp4")),
                    )
                }
            }

            BriviRenTaskUserIntent.OpenExternal -> {
                val url = state.task?.finalVideoUrl
                if (url.isNullOrBlank()) {
                    ReduceResult(state)
                } else {
                    ReduceResult(state, sideEffects = listOf(BriviRenTaskSideEffect.OpenUrl(url)))
                }
            }

            // Stops polling and emits Close in the same result.
            BriviRenTaskUserIntent.Back -> ReduceResult(
                state,
                BriviRenTaskCommand.StopPolling,
                listOf(BriviRenTaskSideEffect.Close),
            )
            else -> ReduceResult(state)
        }
    }

    /**
     * Each branch here builds a TerminalResult from state alone, so a result never starts another
     * command.
     */
    override fun reduceResult(state: BriviRenTaskState, intent: ResultIntent): TerminalResult<BriviRenTaskState> {
        return when (intent) {
            is BriviRenTaskResultIntent.Restored -> {
                val task = intent.task
                // A null task is staged as MISSING, and advance combines the current stageIndex
                // with that visible stage. The error is replaced by the task's error, so a null
                // task also clears any earlier error.
                val visible = BriviRenStagePolicy.uiStage(task?.stage, task?.status ?: BriviRenTaskStatus.MISSING)
                TerminalResult(
                    state.copy(
                        restoring = false,
                        // A missing task keeps the one already known
                        task = task ?: state.task,
                        stageIndex = BriviRenStagePolicy.advance(state.stageIndex, visible),
                        error = task?.error,
                        retrying = false,
                    ),
                )
            }

            is BriviRenTaskResultIntent.TaskUpdated -> {
                // Folded exactly like Restored, so a restore answer and a polling update have the
                // same effect on state.
                val task = intent.task
                val visible = BriviRenStagePolicy.uiStage(task?.stage, task?.status ?: BriviRenTaskStatus.MISSING)
                TerminalResult(
                    state.copy(
                        restoring = false,
                        task = task ?: state.task,
                        stageIndex = BriviRenStagePolicy.advance(state.stageIndex, visible),
                        error = task?.error,
                        retrying = false,
                    ),
                )
            }

            is BriviRenTaskResultIntent.Failed -> TerminalResult(
                state.copy(restoring = false, error = intent.error, retrying = false),
            )
            else -> TerminalResult(state)
        }
    }
}
