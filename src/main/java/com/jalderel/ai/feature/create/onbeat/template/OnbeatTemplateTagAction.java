/*
 * Gives one no-argument callback class two actions on an activity, chosen by kind. It either sends
 * a clear-tag intent to the view model or inverts a Boolean state flow held by a lazily built
 * toggle store. Both actions return Unit.
 */
package com.jalderel.ai.feature.create.onbeat.template;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.MutableStateFlow;

import toggle.ToggleStore;

/**
 * Callbacks of OnbeatTemplateActivity: kind 0 clears the selected tag,
 * any other kind flips the stored toggle.
 */
public final class OnbeatTemplateTagAction implements Function0 {
    public final int kind;
    public final OnbeatTemplateActivity activity;

    public OnbeatTemplateTagAction(OnbeatTemplateActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.activity.getViewModel().send(new TemplateUserIntent.SelectTag(null));
                return Unit.INSTANCE;
            default:
                // Getting the Lazy value builds the store on first use.
                MutableStateFlow flow = ((ToggleStore) ((Lazy) this.activity.toggleStore).getValue()).getEnabled();

                // Retry until the negated value is stored atomically.
                Object it;
                do {
                    it = flow.getValue();
                } while (!flow.compareAndSet(it, !(Boolean) it));

                return Unit.INSTANCE;
        }
    }
}
