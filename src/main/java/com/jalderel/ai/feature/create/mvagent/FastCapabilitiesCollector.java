/*
 * Collects FastCapabilities values from a flow and forwards each one to the activity's view model
 * as a SetFastCapabilities intent, returning Unit without suspending.
 */
package com.jalderel.ai.feature.create.mvagent;

import com.jalderel.ai.spec.fast.capability.FastCapabilities;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class FastCapabilitiesCollector implements FlowCollector {
    public final MvAgentActivity activity;

    public FastCapabilitiesCollector(MvAgentActivity mvAgentActivity) {
        this.activity = mvAgentActivity;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // An emission of any other type fails this cast with ClassCastException.
        FastCapabilities capabilities = (FastCapabilities) obj;
        int i = MvAgentActivity.INIT_FLAG;
        this.activity.getViewModel().send(new MvAgentUserIntent.SetFastCapabilities(capabilities));
        return Unit.INSTANCE;
    }
}
