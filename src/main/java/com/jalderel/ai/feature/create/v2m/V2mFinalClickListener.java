/*
 * Click handler for the final screen that picks its action from an id set at construction.
 */
package com.jalderel.ai.feature.create.v2m;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.jalderel.ai.R;

/**
 * Id 0 closes the screen. Every other id only shows a short toast.
 */
public final class V2mFinalClickListener implements View.OnClickListener {
    public final int id;
    public final V2mFinalActivity activity;

    public V2mFinalClickListener(V2mFinalActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    public final void onClick(View view) {
        int id = this.id;
        // Held as a plain Activity, since finish() and Toast.makeText need nothing more specific.
        Activity activity = this.activity;
        switch (id) {
            case 0:
                activity.finish();
                return;
            default:
                // Only shows the v2m_download_all string as a short toast; nothing is downloaded
                // here.
                Toast.makeText(activity, R.string.v2m_download_all, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
