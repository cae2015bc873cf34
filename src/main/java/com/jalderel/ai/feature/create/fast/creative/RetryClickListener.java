/*
 * Handles a retry button click in one of two modes, chosen by which constructor is used. Passing
 * the Function1 first selects the command mode, and passing the boolean first selects the
 * plain-callback mode. The command mode always invokes its callback, with RETRY_NOW when the flag
 * is set and RETRY otherwise.
 */
package com.jalderel.ai.feature.create.fast.creative;

import android.view.View;

import com.jalderel.ai.spec.agent.ChatCommand;

import kotlin.Function;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class RetryClickListener implements View.OnClickListener {
    public final int switching_field;
    public final Function<?> action;
    public final boolean retryNow;

    public RetryClickListener(Function1 function1, boolean z) {
        this.switching_field = 1;
        this.action = function1;
        this.retryNow = z;
    }

    public RetryClickListener(boolean z, Function0 function0) {
        this.switching_field = 0;
        this.retryNow = z;
        this.action = function0;
    }

    @Override
    public final void onClick(View view) {
        switch (this.switching_field) {
            case 0:
                Function0 callback = (Function0) this.action;
                // In the plain-callback mode, a click with the flag false does nothing.
                if (this.retryNow) {
                    callback.invoke();
                }
                return;
            default:
                Function1 callback2 = (Function1) this.action;
                ChatCommand chatCommand;
                if (this.retryNow) {
                    chatCommand = ChatCommand.RETRY_NOW;
                } else {
                    chatCommand = ChatCommand.RETRY;
                }
                callback2.invoke(chatCommand);
                return;
        }
    }
}
