/*
 * Wraps an activity and an integer kind in a no-argument function, so that one class can supply
 * several distinct callbacks to the activity. Each call performs the action for its kind and
 * returns Unit.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput;

import com.jalderel.ai.spec.route.Route;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import navigation.NavigatorHolder;

/**
 * Callbacks of OnbeatEffectInputActivity: kind 0 clears the pending flag,
 * any other kind opens the Ultimate pricing page.
 */
public final class EffectInputPricingAction implements Function0 {
    public final int kind;
    public final OnbeatEffectInputActivity activity;

    public EffectInputPricingAction(OnbeatEffectInputActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.activity.pending = false;
                return Unit.INSTANCE;
            default:
                // The navigator is held as a Lazy, so the first navigation builds it and later
                // calls reuse that instance.
                NavigatorHolder navigator = (NavigatorHolder) ((Lazy) this.activity.navigator).getValue();
                Route.PricingUltimate ultimate = Route.PricingUltimate.INSTANCE;
                // The activity is the starting point of the navigation to the pricing route.
                navigator.navigate(this.activity, ultimate);
                return Unit.INSTANCE;
        }
    }
}
