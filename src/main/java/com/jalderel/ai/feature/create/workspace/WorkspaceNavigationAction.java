/*
 * A no-argument callback that navigates through the host's appRouter, choosing the destination by
 * an action code fixed at construction. Code 0 opens the ultimate pricing route. The stored
 * context is passed to each navigate call, and the callback returns Unit in both cases.
 */
package com.jalderel.ai.feature.create.workspace;

import android.content.Context;

import com.jalderel.ai.spec.route.Route;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WorkspaceNavigationAction implements Function0<Unit> {
    public final int action;
    public final MvWorkspaceHost host;
    public final Context context;

    public WorkspaceNavigationAction(MvWorkspaceHost host, Context context, int action) {
        this.action = action;
        this.host = host;
        this.context = context;
    }

    public final Unit invoke() {
        int action = this.action;
        MvWorkspaceHost host = this.host;
        switch (action) {
            case 0:
                navigation.NavigatorHolder router = host.appRouter;
                Route.PricingUltimate pricingUltimate = Route.PricingUltimate.INSTANCE;
                router.navigate(this.context, pricingUltimate);
                return Unit.INSTANCE;
            // Any nonzero code, including a negative one, opens the credit top-up route.
            default:
                navigation.NavigatorHolder topUpRouter = host.appRouter;
                Route.CreditTopUp creditTopUp = Route.CreditTopUp.INSTANCE;
                topUpRouter.navigate(this.context, creditTopUp);
                return Unit.INSTANCE;
        }
    }
}
