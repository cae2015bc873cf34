/*
 * Click handler for an offering row that, when enabled, hands its offering to the host adapter's
 * onRemove callback.
 */
package com.jalderel.ai.feature.profile.subscription;

import android.view.View;

import com.jalderel.ai.feature.discover.search.SearchAdapter;
import com.jalderel.ai.spec.payment.BillingOffering;

public final class PurchaseClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; when false, every click on the view is ignored.
     */
    public final boolean enabled;

    public final SearchAdapter host;

    /**
     * The offering passed on each click, captured when the listener is built rather than read from
     * the clicked view.
     */
    public final BillingOffering offering;

    public PurchaseClickListener(boolean enabled, SearchAdapter host, BillingOffering offering) {
        this.enabled = enabled;
        this.host = host;
        this.offering = offering;
    }

    @Override
    public final void onClick(View view) {
        // The host's onRemove must be an OfferingAction, or the cast throws.
        if (enabled) {
            ((OfferingAction) host.getOnRemove()).invoke(offering);
        }
    }
}
