/*
 * Maps clicks on the music cover result screen to actions, with the kind fixed when each listener
 * is built. Closing the screen is the only branch that does more than show a message.
 */
package com.jalderel.ai.feature.create.musiccover;

import android.view.View;
import android.widget.Toast;

import com.jalderel.ai.R;

/**
 * Kind 0 closes the screen. Kinds 1 and 2, and every other value, show a short toast.
 */
public final class ResultClickListener implements View.OnClickListener {
    public final int kind;
    public final MusicCoverResultActivity activity;

    public ResultClickListener(MusicCoverResultActivity musicCoverResultActivity, int kind) {
        this.kind = kind;
        this.activity = musicCoverResultActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                // Share, download and preview each show only their own string resource as a short
                // toast, with the activity as context.
                Toast.makeText(this.activity, R.string.music_cover_share, Toast.LENGTH_SHORT).show();
                return;
            case 2:
                Toast.makeText(this.activity, R.string.music_cover_download, Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(this.activity, R.string.music_cover_preview, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
