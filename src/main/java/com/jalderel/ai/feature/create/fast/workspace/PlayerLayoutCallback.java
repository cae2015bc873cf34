/*
 * Callback object that invokes one of a player layout's handlers, chosen by kind: 0 close, 1 and 3
 * previous, 2 and any other value next.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlayerLayoutCallback implements Function0 {
    public final int kind;
    public final FastWorkspacePlayerLayout layout;

    public PlayerLayoutCallback(FastWorkspacePlayerLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Handlers are read from the layout when invoked, not when constructed, so
                // replacing one later takes effect. A null handler makes the call a no-op
                // returning Unit.
                Function0 closeCallback = this.layout.closeCallback;
                if (closeCallback != null) {
                    closeCallback.invoke();
                }
                return Unit.INSTANCE;
            case 1:
                Function0 previousCallback = this.layout.previousCallback;
                if (previousCallback != null) {
                    previousCallback.invoke();
                }
                return Unit.INSTANCE;
            case 2:
                Function0 nextCallback = this.layout.nextCallback;
                if (nextCallback != null) {
                    nextCallback.invoke();
                }
                return Unit.INSTANCE;
            // Kind 3 repeats kind 1 and the default repeats kind 2, so kinds 2, 4 and 7 all reach
            // nextCallback.
            case 3:
                Function0 previousCallback2 = this.layout.previousCallback;
                if (previousCallback2 != null) {
                    previousCallback2.invoke();
                }
                return Unit.INSTANCE;
            default:
                Function0 nextCallback2 = this.layout.nextCallback;
                if (nextCallback2 != null) {
                    nextCallback2.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
