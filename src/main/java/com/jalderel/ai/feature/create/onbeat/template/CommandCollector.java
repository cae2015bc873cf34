/*
 * Collects template commands from a flow and turns each one into the matching fetch on the
 * activity. A command can ask for labels, for templates of an effects type, or for more templates
 * of an effects type after an anchor. Commands of any other type are ignored, and emit returns
 * Unit at once.
 */
package com.jalderel.ai.feature.create.onbeat.template;

import com.jalderel.ai.mvi.Command;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Runs the fetch that each template command asks for.
 */
public final class CommandCollector implements FlowCollector {
    public final OnbeatTemplateActivity activity;

    public CommandCollector(OnbeatTemplateActivity activity) {

        this.activity = activity;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Command command = (Command) obj;
        if (command instanceof TemplateCommand.FetchLabels) {
            // A fetch may suspend. Returning the suspended marker unchanged lets the collector's
            // caller suspend too, and collection resumes later through the continuation.
            Object coroutine_suspended = OnbeatTemplateActivity.fetchLabels(this.activity, continuation);
            if (coroutine_suspended == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return coroutine_suspended;
            }
            return Unit.INSTANCE;
        } else if (command instanceof TemplateCommand.FetchTemplates) {
            Object coroutine_suspended2 = OnbeatTemplateActivity.fetchTemplates(this.activity, ((TemplateCommand.FetchTemplates) command).getEffectsTypeId(), continuation);
            if (coroutine_suspended2 == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return coroutine_suspended2;
            }
            return Unit.INSTANCE;
        } else if (!(command instanceof TemplateCommand.FetchMore)) {
            return Unit.INSTANCE;
        } else {
            // Unlike FetchTemplates, FetchMore also passes the command's anchor as a third
            // argument.
            Object coroutine_suspended3 = OnbeatTemplateActivity.fetchMore(this.activity, ((TemplateCommand.FetchMore) command).getEffectsTypeId(), ((TemplateCommand.FetchMore) command).getAnchor(), continuation);
            if (coroutine_suspended3 == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return coroutine_suspended3;
            }
            return Unit.INSTANCE;
        }
    }
}
