/*
 * Click handler for a used-track row: mode 0 passes the whole item to the adapter's onSelect
 * callback, and any other mode passes only the item's id to onTogglePlay.
 */
package com.jalderel.ai.ui.widgets.music;

import android.view.View;

public final class PickerClickListener implements View.OnClickListener {
    public final int mode;

    public final UsedTrackAdapter host;

    public final MusicItem item;

    public PickerClickListener(UsedTrackAdapter host, MusicItem item, int mode) {
        this.mode = mode;
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // The callbacks are read from the host at click time, so the one installed when
                // the click happens is the one that runs.
                MusicItem item = this.item;
                host.getOnSelect().invoke(item);
                break;
            default:
                host.getOnTogglePlay().invoke(this.item.getId());
                break;
        }
    }
}
