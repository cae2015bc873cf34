/*
 * No-argument action that hands a fixed download destination to the dispatcher: kind 0 means the
 * gallery and any other kind means files.
 */
package com.jalderel.ai.feature.home;

import com.jalderel.ai.adapter.payment.LambdaDispatcher;
import com.jalderel.ai.spec.download.DownloadDestination;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DownloadDestinationAction implements Function0 {
    public final int kind;
    public final LambdaDispatcher dispatcher;

    public DownloadDestinationAction(LambdaDispatcher lambdaDispatcher, int i) {
        this.kind = i;
        this.dispatcher = lambdaDispatcher;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The dispatcher's return value is dropped; the action always returns Unit.
                this.dispatcher.invoke(DownloadDestination.GALLERY);
                return Unit.INSTANCE;
            default:
                this.dispatcher.invoke(DownloadDestination.FILES);
                return Unit.INSTANCE;
        }
    }
}
