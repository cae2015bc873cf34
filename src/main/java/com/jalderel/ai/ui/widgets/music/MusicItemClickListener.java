package com.jalderel.ai.ui.widgets.music;

import android.view.View;

public final class MusicItemClickListener implements View.OnClickListener {
    public final int n;

    public final MusicAdapter owner;

    public final MusicTrack item;

    @Override
    public final void onClick(View view) {
        // 0 selects the item; 1 and any other value toggle playback by the item's id.
        switch (this.n) {
            case 0:
                this.owner.onSelect.invoke(this.item);
                return;
            case 1:
                this.owner.onTogglePlay.invoke(this.item.id);
                return;
            default:
                this.owner.onTogglePlay.invoke(this.item.id);
                return;
        }
    }

    public MusicItemClickListener(MusicAdapter musicAdapter, MusicTrack musicTrack, int i) {
        this.n = i;
        this.owner = musicAdapter;
        this.item = musicTrack;
    }
}
