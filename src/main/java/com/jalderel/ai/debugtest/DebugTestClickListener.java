/*
 * Handles the wire log buttons of the debug test screen, taking its behaviour from the action
 * number fixed at construction and acting on the activity it holds.
 */
package com.jalderel.ai.debugtest;

import android.view.View;
import android.widget.Toast;

import com.jalderel.ai.R;

import kotlin.Lazy;

/** Click handler for the wire log buttons of the debug test screen. */
public final class DebugTestClickListener implements View.OnClickListener {
    public final int action;
    public final DebugTestSettingsActivity activity;

    public DebugTestClickListener(DebugTestSettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 resets the wire log text and shows a cleared toast; any other value only shows
        // the no-file toast.
        switch (action) {
            case 0:
                ((Lazy) activity.getWireLogRepository()).getValue();
                activity.resetWireLogText();
                Toast.makeText(activity, R.string.debug_test_wire_log_cleared, Toast.LENGTH_SHORT).show();
                return;
            default:
                ((Lazy) activity.getWireLogRepository()).getValue();
                Toast.makeText(activity, R.string.debug_test_wire_log_no_file, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
