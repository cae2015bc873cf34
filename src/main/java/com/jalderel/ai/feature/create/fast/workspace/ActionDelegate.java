/*
 * Wraps a Kotlin no-argument function so that invoking this object runs the wrapped action and
 * returns Unit. The mode picks a switch branch, and both branches run the action the same way.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionDelegate implements Function0 {
    public final int mode;
    public final Function0 action;

    public ActionDelegate(int mode, Function0 function0) {
        this.mode = mode;
        this.action = function0;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.action.invoke();
                return Unit.INSTANCE;
            default:
                this.action.invoke();
                return Unit.INSTANCE;
        }
    }
}
