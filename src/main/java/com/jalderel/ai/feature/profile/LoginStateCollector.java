/*
 * Turns each emitted login flag into a profile intent: true sends LoadProfile to the fragment's
 * store, false sends ResetToLoggedOut, and emit returns Unit at once without suspending.
 */
package com.jalderel.ai.feature.profile;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class LoginStateCollector implements FlowCollector {
    public final ProfileFragment fragment;

    public LoginStateCollector(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // The value must be a non-null Boolean, or the cast and unboxing throw.
        boolean isLoggedIn = (Boolean) value;
        ProfileFragment fragment = this.fragment;
        if (isLoggedIn) {
            fragment.getStore().send(ProfileUserIntent.LoadProfile.INSTANCE);
        } else {
            fragment.getStore().send(ProfileUserIntent.ResetToLoggedOut.INSTANCE);
        }
        return Unit.INSTANCE;
    }
}
