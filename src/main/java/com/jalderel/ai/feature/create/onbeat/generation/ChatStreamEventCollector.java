/*
 * Adapts a view model into a flow collector. Each value it receives is cast to a chat stream event
 * and handed to the view model's static handleEvent. Emit then returns Unit without suspending, so
 * the flow's next event is collected right away.
 */
package com.jalderel.ai.feature.create.onbeat.generation;

import com.jalderel.ai.spec.agent.ChatStreamEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Forwards collected chat stream events to the view model.
 */
public final class ChatStreamEventCollector implements FlowCollector {
    /**
     * Selects the switch branch, but all three branches do the same cast and handoff, so every int
     * value behaves alike.
     */
    public final int kind;
    public final OnbeatGenerationViewModel viewModel;

    public ChatStreamEventCollector(OnbeatGenerationViewModel viewModel, int i) {
        this.kind = i;
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        int i = this.kind;
        OnbeatGenerationViewModel onbeatGenerationViewModel = this.viewModel;
        switch (i) {
            case 0:
                // The cast throws ClassCastException if the flow emits anything other than a chat
                // stream event.
                ChatStreamEvent chatStreamEvent = (ChatStreamEvent) obj;
                OnbeatGenerationViewModel.handleEvent(onbeatGenerationViewModel, chatStreamEvent);
                return Unit.INSTANCE;
            case 1:
                ChatStreamEvent chatStreamEvent2 = (ChatStreamEvent) obj;
                OnbeatGenerationViewModel.handleEvent(onbeatGenerationViewModel, chatStreamEvent2);
                return Unit.INSTANCE;
            default:
                ChatStreamEvent chatStreamEvent3 = (ChatStreamEvent) obj;
                OnbeatGenerationViewModel.handleEvent(onbeatGenerationViewModel, chatStreamEvent3);
                return Unit.INSTANCE;
        }
    }
}
