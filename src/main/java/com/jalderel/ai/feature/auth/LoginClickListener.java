/*
 * Routes taps on the login screen's buttons to the login view holder, picking one of five
 * behaviours from the branch number fixed at construction. The Google and e-mail-continue buttons
 * log a click analytics event before sending their intent to the store; resend and wrong-email
 * only send an intent; back runs the navigation callback.
 */
package com.jalderel.ai.feature.auth;

import android.view.View;

import com.jalderel.ai.spec.analytics.AppAnalyticsEvent;
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter;
import com.jalderel.ai.spec.analytics.AppAnalyticsService;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Google sign-in / send-code / resend / wrong-email / back. */
public final class LoginClickListener implements View.OnClickListener {
    public final int branch;
    public final LoginViewHolder viewModel;

    public LoginClickListener(LoginViewHolder viewModel, int branch) {
        this.branch = branch;
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(View vv) {
        // Branch 0 is Google sign-in, 1 requests an e-mail code, 2 resends, 3 is wrong e-mail, and
        // any other value goes back.
        switch (branch) {
            case 0:
                final LoginViewHolder viewModel = this.viewModel;
                ((AppAnalyticsService) viewModel.analyticsService.getValue()).log(AppAnalyticsEvent.CLICK, MapsKt.mapOf(new Pair[]{new Pair(AppAnalyticsParameter.PAGE, "login"), new Pair(AppAnalyticsParameter.COMPONENT, "google_sign_in"), new Pair(AppAnalyticsParameter.ACTION, "sign_in")}));
                viewModel.store.send(new LoginUserIntent.SelectProvider(AuthProvider.GOOGLE));
                return;
            case 1:
                final LoginViewHolder viewModel2 = this.viewModel;
                ((AppAnalyticsService) viewModel2.analyticsService.getValue()).log(AppAnalyticsEvent.CLICK, MapsKt.mapOf(new Pair[]{new Pair(AppAnalyticsParameter.PAGE, "login"), new Pair(AppAnalyticsParameter.COMPONENT, "email_continue"), new Pair(AppAnalyticsParameter.ACTION, "request_code")}));
                viewModel2.store.send(LoginUserIntent.SendVerificationCode.INSTANCE);
                return;
            case 2:
                this.viewModel.store.send(LoginUserIntent.ResendTapped.INSTANCE);
                return;
            case 3:
                this.viewModel.store.send(LoginUserIntent.WrongEmailTapped.INSTANCE);
                return;
            default:
                // Back bypasses the store and calls onNavigateBack directly, so no intent is sent
                // for it.
                this.viewModel.onNavigateBack.invoke();
                return;
        }
    }
}
