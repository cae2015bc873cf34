/*
 * Maps clicks on the credit history screen to store intents: actionIds 0 to 3 pick the ALL,
 * INCOME, EXPENSE and LAST_30_DAYS filters, and any other id asks for the next page.
 */
package com.jalderel.ai.feature.profile.credits;

import android.view.View;

import com.jalderel.ai.spec.user.CreditFilter;

public final class CreditFilterClickListener implements View.OnClickListener {
    public final int actionId;
    public final CreditHistoryActivity activity;

    public CreditFilterClickListener(CreditHistoryActivity creditHistoryActivity, int i) {
        this.actionId = i;
        this.activity = creditHistoryActivity;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.actionId) {
            case 0:
                // Each filter click sends a new ChangeFilter, even when that filter is already
                // selected.
                this.activity.getStore().send(new CreditHistoryUserIntent.ChangeFilter(CreditFilter.ALL));
                return;
            case 1:
                this.activity.getStore().send(new CreditHistoryUserIntent.ChangeFilter(CreditFilter.INCOME));
                return;
            case 2:
                this.activity.getStore().send(new CreditHistoryUserIntent.ChangeFilter(CreditFilter.EXPENSE));
                return;
            case 3:
                this.activity.getStore().send(new CreditHistoryUserIntent.ChangeFilter(CreditFilter.LAST_30_DAYS));
                return;
            default:
                // Loads the next page only when more exists and nothing is loading yet
                if (((CreditHistoryState) this.activity.getStore().getState().getValue()).getHasMore()
                        && !((CreditHistoryState) this.activity.getStore().getState().getValue()).isLoading()) {
                    this.activity.getStore().send(CreditHistoryUserIntent.LoadMore.INSTANCE);
                }
                return;
        }
    }
}
