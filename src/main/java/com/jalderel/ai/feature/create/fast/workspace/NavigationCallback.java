/*
 * Callback object that forwards to one of a navigation view's handlers, chosen by kind: 0 close, 1
 * previous, any other value next.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NavigationCallback implements Function0 {
    public final int kind;
    public final FastWorkspaceNavigationView view;

    public NavigationCallback(FastWorkspaceNavigationView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Each handler is read from the view at invoke time, so a later assignment is
                // honored. A null handler makes the call a no-op that still returns Unit.
                Function0 onClose = this.view.onClose;
                if (onClose != null) {
                    onClose.invoke();
                }
                return Unit.INSTANCE;
            case 1:
                Function0 onPrevious = this.view.onPrevious;
                if (onPrevious != null) {
                    onPrevious.invoke();
                }
                return Unit.INSTANCE;
            default:
                Function0 onNext = this.view.onNext;
                if (onNext != null) {
                    onNext.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
