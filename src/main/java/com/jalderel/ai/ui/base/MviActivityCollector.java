/*
 * Routes flow values into an MVI activity, with one class serving two flows: mode 0 passes each
 * value to renderState, and any other mode treats it as a side effect.
 */
package com.jalderel.ai.ui.base;

import com.jalderel.ai.mvi.SideEffect;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class MviActivityCollector implements FlowCollector {

    public final int mode;

    public final MviActivity activity;

    public MviActivityCollector(MviActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch (mode) {
            case 0:
                activity.renderState(value);
                break;
            default:
                // In a non-zero mode every value must be a SideEffect, or this cast throws
                // ClassCastException.
                SideEffect effect = (SideEffect) value;
                activity.handleSideEffect(effect);
                break;
        }
        return Unit.INSTANCE;
    }
}
