/*
 * Carries out generation commands from a flow against the activity. StartPolling and
 * RegenerateStage call the activity's suspending pollTask and regenerateStage helpers, CancelTask
 * sends TaskCancelled to the generation store, and any other command is ignored.
 */
package com.jalderel.ai.ui.widgets.generation;

import com.jalderel.ai.mvi.Command;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.FlowCollector;

public final class CommandCollector implements FlowCollector {

    public final BaseGenerationActivity activity;

    public CommandCollector(BaseGenerationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Command command = (Command) value;
        boolean isStartPolling = command instanceof GenerationCommand.StartPolling;
        final BaseGenerationActivity activity = this.activity;
        if (isStartPolling) {
            ((GenerationCommand.StartPolling) command).getTaskId();
            // When pollTask suspends, its marker is returned so this emit suspends too; the flow
            // hands over the next command only after polling resumes and finishes.
            Object suspendResult = BaseGenerationActivity.pollTask(activity, continuation);
            if (suspendResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return suspendResult;
            }
            return Unit.INSTANCE;
        }
        if (command instanceof GenerationCommand.RegenerateStage) {
            GenerationCommand.RegenerateStage stage = (GenerationCommand.RegenerateStage) command;
            stage.getTaskId();
            // Only the stage index is passed on, and the same continuation is handed over, so a
            // suspension here also suspends the collector.
            Object suspendResult = BaseGenerationActivity.regenerateStage(activity, stage.getStageIndex(), continuation);
            if (suspendResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return suspendResult;
            }
            return Unit.INSTANCE;
        }
        if (command instanceof GenerationCommand.CancelTask) {
            // Cancelling only sends a result intent and does not suspend, so the emit completes at
            // once.
            activity.getGenerationStore().send(GenerationResultIntent.TaskCancelled.INSTANCE);
        }
        return Unit.INSTANCE;
    }
}
