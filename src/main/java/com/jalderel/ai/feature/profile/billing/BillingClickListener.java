/*
 * Sends a billing intent to the activity's store on click: actionId 0 sends ManageBilling, and
 * every other value, negatives included, sends ViewPlans.
 */
package com.jalderel.ai.feature.profile.billing;

import android.view.View;

public final class BillingClickListener implements View.OnClickListener {
    public final int actionId;
    public final BillingActivity activity;

    public BillingClickListener(BillingActivity billingActivity, int i) {
        this.actionId = i;
        this.activity = billingActivity;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.actionId) {
            case 0:
                ((BillingStore) this.activity.getStore()).send(BillingUserIntent.ManageBilling.INSTANCE);
                return;
            default:
                ((BillingStore) this.activity.getStore()).send(BillingUserIntent.ViewPlans.INSTANCE);
                return;
        }
    }
}
