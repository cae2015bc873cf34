/*
 * Runs one of three settings actions, picked by the action code fixed at construction: code 0
 * deletes the account, code 1 logs out, and any other code goes back as if the back button were
 * pressed. The first two run as coroutines in the activity's lifecycle scope, so they are
 * cancelled when the activity is destroyed.
 */
package com.jalderel.ai.feature.profile.settings;

import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SettingsAction implements Function0<Unit> {
    public final int action;

    public final SettingsActivity activity;

    public SettingsAction(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        final int action = this.action;
        final SettingsActivity activity = this.activity;
        switch (action) {
            case 0:
                // The toast appears before the delete coroutine starts, so the user gets feedback
                // while the request is still pending.
                Toast.makeText(activity, com.jalderel.ai.R.string.settings_delete_account_in_progress, Toast.LENGTH_SHORT).show();
                // DeleteAccountAction gets the same activity and runs inside the coroutine; launch
                // returns at once, so invoke does not wait for the deletion to finish.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new DeleteAccountAction(activity).invoke(continuation));
                return Unit.INSTANCE;
            case 1:
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new LogoutAction(activity).invoke(continuation));
                return Unit.INSTANCE;
            default:
                activity.getOnBackPressedDispatcher().onBackPressed();
                return Unit.INSTANCE;
        }
    }
}
