/*
 * Maps clicks on the parameters screen to actions by an id fixed at construction. Id 0 closes the
 * activity, while ids 1, 2 and 3 send OpenVideoPicker, PickReference and PickStyle to the
 * activity's store.
 */
package com.jalderel.ai.feature.create.v2m;

import android.view.View;

public final class V2mParamsClickListener implements View.OnClickListener {
    public final int id;
    public final V2mParamsActivity activity;

    public V2mParamsClickListener(V2mParamsActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    public final void onClick(View view) {
        int id = this.id;
        V2mParamsActivity activity = this.activity;
        switch (id) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.getStore().send(V2mParamsIntent.OpenVideoPicker.INSTANCE);
                return;
            case 2:
                activity.getStore().send(V2mParamsIntent.PickReference.INSTANCE);
                return;
            case 3:
                activity.getStore().send(V2mParamsIntent.PickStyle.INSTANCE);
                return;
            // Every id from 4 upward, and any negative id, submits the parameters.
            default:
                activity.getStore().send(V2mParamsIntent.Submit.INSTANCE);
                return;
        }
    }
}
