/*
 * Dispatches clicks on the video-choose screen by an id fixed at construction. Id 0 closes the
 * activity, and ids 1 and 2 send Skip or Cancel to the trim store. The store is read through
 * trimStore.getValue() on each click.
 */
package com.jalderel.ai.feature.create.v2m;

import android.view.View;

public final class V2mChooseVideoClickListener implements View.OnClickListener {
    public final int id;
    public final V2mChooseVideoActivity activity;

    public V2mChooseVideoClickListener(V2mChooseVideoActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    public final void onClick(View view) {
        int id = this.id;
        V2mChooseVideoActivity activity = this.activity;
        switch (id) {
            case 0:
                activity.finish();
                return;
            case 1:
                ((V2mTrimStore)activity.trimStore.getValue()).send(V2mTrimIntent.Skip.INSTANCE);
                return;
            case 2:
                ((V2mTrimStore)activity.trimStore.getValue()).send(V2mTrimIntent.Cancel.INSTANCE);
                return;
            // Any id other than 0, 1 or 2 confirms the trim, including negative ids and ids above
            // 3.
            default:
                ((V2mTrimStore)activity.trimStore.getValue()).send(V2mTrimIntent.Confirm.INSTANCE);
                return;
        }
    }
}
