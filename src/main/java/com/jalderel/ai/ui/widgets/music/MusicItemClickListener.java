/*
 * Binds one list item to its adapter so a click hands that exact item to either the adapter's
 * select callback or its play-toggle callback.
 */
package com.jalderel.ai.ui.widgets.music;

import android.view.View;

public final class MusicItemClickListener implements View.OnClickListener {
    public final int n;

    /**
     * Callbacks are fetched from the adapter at click time, so replacing them after binding still
     * takes effect.
     */
    public final MusicAdapter owner;

    public final MusicItem item;

    @Override
    public final void onClick(View view) {
        // 0 selects the item; 1 and any other value toggle playback for the item.
        switch (this.n) {
            case 0:
                this.owner.getOnSelect().invoke(this.item);
                return;
            case 1:
                this.owner.getOnTogglePlay().invoke(this.item);
                return;
            default:
                this.owner.getOnTogglePlay().invoke(this.item);
                return;
        }
    }

    public MusicItemClickListener(MusicAdapter musicAdapter, MusicItem musicTrack, int i) {
        this.n = i;
        this.owner = musicAdapter;
        this.item = musicTrack;
    }
}
