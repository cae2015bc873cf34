/*
 * Supplies three lazily evaluated values for MvAgentGenerationActivity, one per mode. Mode 0 picks
 * the agent kind from intent extras. Mode 1 wraps the activity's agentKind in Koin parameters. Any
 * other mode clears the view model's last error.
 */
package com.jalderel.ai.feature.create.mv.generation;

import com.jalderel.ai.spec.fast.agent.FastAgentKind;
import com.jalderel.ai.spec.fast.create.FastCreateProductPolicy;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.koin.core.parameter.ParametersHolderKt;

public final class MvAgentKindFunction implements Function0 {
    /**
     * Fixed at construction: 0 and 1 select their own branches, and every other value falls to the
     * error-clearing default.
     */
    public final int mode;
    public final MvAgentGenerationActivity activity;

    public MvAgentKindFunction(MvAgentGenerationActivity mvAgentGenerationActivity, int i) {
        this.mode = i;
        this.activity = mvAgentGenerationActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        MvAgentGenerationActivity this$0 = this.activity;
        switch (i) {
            case 0:
                int i2 = MvAgentGenerationActivity.staticMarker;
                String stringExtra = this$0.getIntent().getStringExtra("agent_kind");
                String stringExtra2 = this$0.getIntent().getStringExtra("create_type");
                // Either extra can mark a dance: agent_kind "dance" gives DANCE even if
                // create_type is not a dance type, and a missing agent_kind gives null, which
                // "dance".equals rejects without throwing, so create_type alone decides; otherwise
                // STORYBOARD.
                return ("dance".equals(stringExtra) || FastCreateProductPolicy.INSTANCE.isDanceCreateType(stringExtra2)) ? FastAgentKind.DANCE : FastAgentKind.STORYBOARD;
            case 1:
                int i3 = MvAgentGenerationActivity.staticMarker;
                FastAgentKind mvAgentKind = (FastAgentKind) this$0.agentKind.getValue();
                // Casts to FastAgentKind first, so a value of any other type fails here with
                // ClassCastException rather than later in whatever consumes the parameters.
                return ParametersHolderKt.parametersOf(mvAgentKind);
            default:
                int i4 = MvAgentGenerationActivity.staticMarker;
                this$0.getViewModel().clearLastError();
                return Unit.INSTANCE;
        }
    }
}
