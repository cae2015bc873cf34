/*
 * Runs a multi-stage generation task as a reducer, where user intents and polled results each map
 * the current GenerationState to a new copy, sometimes with a command or side effects.
 * stageStatuses runs parallel to stages, activeStageIndex marks the stage being worked on, and
 * viewingStageIndex marks the one on screen. Init starts polling, and user steps that change
 * stages are ignored while the viewed stage is behind the active one. Results update one stage's
 * status and data. In auto mode, a completed stage starts the next one, or after the last stage
 * the store navigates to the result.
 */
package com.jalderel.ai.ui.widgets.generation

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * Starts with an empty task id and no stages until Init fills them in.
 */
class GenerationStore : MviStore<GenerationState>(
    GenerationState("", emptyList(), emptyList(), 0, 0, true, false, null, emptyMap())
) {

    override fun reduceUser(state: GenerationState, intent: UserIntent): ReduceResult<GenerationState> {
        return when (intent) {
            is GenerationUserIntent.Init -> {
                // Every stage begins PENDING and the first is marked RUNNING, so Init needs at
                // least one stage; with an empty list the index write throws.
                val statuses = MutableList(intent.stages.size) { StageStatus.PENDING }
                statuses[0] = StageStatus.RUNNING
                // isPolling is set true in the same step that issues the StartPolling command.
                ReduceResult(
                    state.copy(
                        taskId = intent.taskId,
                        stages = intent.stages,
                        stageStatuses = statuses,
                        activeStageIndex = 0,
                        viewingStageIndex = 0,
                        autoMode = intent.autoMode,
                        isPolling = true,
                    ),
                    GenerationCommand.StartPolling(intent.taskId)
                )
            }

            is GenerationUserIntent.GoToStage -> {
                // Navigation is allowed only to a completed stage or the active one; e.g. if the
                // completed indices are 0 and 1 and the active index is 2, index 3 is refused.
                val completedIndices = state.getCompletedStageIndices()
                if (intent.index in completedIndices || intent.index == state.activeStageIndex) {
                    ReduceResult(state.copy(viewingStageIndex = intent.index))
                } else {
                    ReduceResult(state) // 阶段门控
                }
            }

            is GenerationUserIntent.Regenerate -> {
                // viewing == active 时才可重生
                if (state.viewingStageIndex < state.activeStageIndex) {
                    ReduceResult(state)
                } else {
                    // Only a finished stage, COMPLETED or FAILED, can be rerun; a PENDING or
                    // RUNNING viewed stage is left alone.
                    val currentStatus = state.getViewingStageStatus()
                    if (currentStatus != StageStatus.COMPLETED && currentStatus != StageStatus.FAILED) {
                        ReduceResult(state)
                    } else {
                        // The rerun targets activeStageIndex, not the viewed index, marking it
                        // RUNNING before RegenerateStage carries the optional prompt.
                        val newStatuses = state.stageStatuses.toMutableList()
                        val idx = state.activeStageIndex
                        newStatuses[idx] = StageStatus.RUNNING
                        ReduceResult(
                            state.copy(stageStatuses = newStatuses),
                            GenerationCommand.RegenerateStage(state.taskId, idx, intent.prompt)
                        )
                    }
                }
            }

            is GenerationUserIntent.Continue -> {
                // Same gate as Regenerate: advancing is ignored while an earlier stage is being
                // viewed.
                if (state.viewingStageIndex < state.activeStageIndex) {
                    ReduceResult(state)
                } else {
                    // A missing status counts as PENDING, so an empty status list blocks advancing
                    // instead of throwing.
                    val activeStatus = state.stageStatuses.getOrElse(state.activeStageIndex) { StageStatus.PENDING }
                    if (activeStatus != StageStatus.COMPLETED) {
                        ReduceResult(state)
                    } else {
                        val nextIdx = state.activeStageIndex + 1
                        // Past the last stage, state stays the same and only NavigateToResult is
                        // emitted; e.g. with 3 stages and stage 2 completed, nextIdx 3 >= 3.
                        if (nextIdx >= state.stages.size) {
                            ReduceResult(state, null, listOf(GenerationSideEffect.NavigateToResult(state.taskId)))
                        } else {
                            // Otherwise the next stage becomes RUNNING and both indices move to it
                            // together, with no command issued.
                            val newStatuses = state.stageStatuses.toMutableList()
                            newStatuses[nextIdx] = StageStatus.RUNNING
                            ReduceResult(
                                state.copy(
                                    stageStatuses = newStatuses,
                                    activeStageIndex = nextIdx,
                                    viewingStageIndex = nextIdx,
                                )
                            )
                        }
                    }
                }
            }

            is GenerationUserIntent.Cancel -> {
                // isPolling is cleared at once, and CancelTask asks for the task to stop; a later
                // TaskCancelled result clears it again.
                ReduceResult(
                    state.copy(isPolling = false),
                    GenerationCommand.CancelTask(state.taskId)
                )
            }

            else -> ReduceResult(state)
        }
    }

    override fun reduceResult(state: GenerationState, intent: ResultIntent): TerminalResult<GenerationState> {
        return when (intent) {
            is GenerationResultIntent.StageProgressUpdated -> {
                val newStatuses = state.stageStatuses.toMutableList()
                // A null payload keeps the stage's earlier data, while a non-null one replaces
                // that index's entry in the map.
                val newStageData = if (intent.data != null) {
                    state.stageData + (intent.stageIndex to intent.data)
                } else {
                    state.stageData
                }
                // intent.stageIndex must lie within stageStatuses, because an out-of-range index
                // throws on this write.
                newStatuses[intent.stageIndex] = intent.status
                var newState = state.copy(stageStatuses = newStatuses, stageData = newStageData)

                // AutoMode 自动推进
                if (state.autoMode && intent.status == StageStatus.COMPLETED) {
                    // Advancing follows the reported stage rather than activeStageIndex; e.g. with
                    // 3 stages, stage 1 completing makes stage 2 RUNNING and sets both indices to
                    // 2.
                    val nextIdx = intent.stageIndex + 1
                    if (nextIdx >= state.stages.size) {
                        // The completed status is still recorded in newState when the last stage
                        // finishes and NavigateToResult is emitted.
                        return TerminalResult(newState, listOf(GenerationSideEffect.NavigateToResult(state.taskId)))
                    }
                    val nextStatuses = newStatuses.toMutableList()
                    nextStatuses[nextIdx] = StageStatus.RUNNING
                    newState = newState.copy(
                        stageStatuses = nextStatuses,
                        activeStageIndex = nextIdx,
                        viewingStageIndex = nextIdx,
                    )
                }

                TerminalResult(newState)
            }

            is GenerationResultIntent.PollError -> {
                // A polling error stops polling, keeps the message in state and surfaces it
                // through ShowError.
                TerminalResult(
                    state.copy(isPolling = false, error = intent.error),
                    listOf(GenerationSideEffect.ShowError(intent.error))
                )
            }

            is GenerationResultIntent.TaskCancelled -> {
                // Only polling stops here; stage statuses and indices stay as they were.
                TerminalResult(state.copy(isPolling = false))
            }

            else -> TerminalResult(state)
        }
    }
}
