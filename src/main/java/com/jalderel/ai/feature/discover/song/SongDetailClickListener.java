/*
 * Click handler for the song detail screen whose kind picks the action: kinds 0, 1 and 2 all go
 * back, and any other kind asks the store to create with this song.
 */
package com.jalderel.ai.feature.discover.song;

import android.view.View;

public final class SongDetailClickListener implements View.OnClickListener {
    public final int kind;
    public final SongDetailActivity activity;

    public SongDetailClickListener(SongDetailActivity songDetailActivity, int i) {
        this.kind = i;
        this.activity = songDetailActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                SongDetailActivity activity = this.activity;
                // Going through the back dispatcher lets any registered back callbacks handle the
                // press before the default back behaviour.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            case 1: {
                SongDetailActivity activity = this.activity;
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            case 2: {
                SongDetailActivity activity = this.activity;
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            default: {
                SongDetailActivity activity = this.activity;
                // Only sends the intent to the store; the resulting state change or command comes
                // from the store.
                activity.getStore().send(SongDetailUserIntent.CreateWithSong.INSTANCE);
                return;
            }
        }
    }
}
