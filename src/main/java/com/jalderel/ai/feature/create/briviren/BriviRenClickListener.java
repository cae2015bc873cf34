/*
 * Routes clicks from the task screen by an id fixed at construction, so one class can serve
 * several views. Ids 0 to 3 send a singleton user intent to the activity's store, and id 4 resumes
 * playback. Any other id works as a play toggle that reads and writes the activity's
 * playbackEnded, playbackPaused and player fields.
 */
package com.jalderel.ai.feature.create.briviren;

import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

public final class BriviRenClickListener implements View.OnClickListener {
    /**
     * Values outside 0 to 4 all fall to the play-toggle branch.
     */
    public final int id;
    public final BriviRenTaskActivity activity;

    public BriviRenClickListener(BriviRenTaskActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    public final void onClick(View view) {
        int id = this.id;
        BriviRenTaskActivity activity = this.activity;
        switch (id) {
            case 0:
                activity.getStore().send(BriviRenTaskUserIntent.Back.INSTANCE);
                return;
            case 1:
                activity.getStore().send(BriviRenTaskUserIntent.Retry.INSTANCE);
                return;
            case 2:
                activity.getStore().send(BriviRenTaskUserIntent.Download.INSTANCE);
                return;
            case 3:
                activity.getStore().send(BriviRenTaskUserIntent.OpenExternal.INSTANCE);
                return;
            case 4:
                activity.resumePlayback();
                return;
            default:
                // After playback ends, both flags are cleared, the UI is refreshed and the video
                // plays again from the start. This only
                // happens when a player exists, so with no player the flags stay unchanged.
                if (activity.playbackEnded) {
                    ExoPlayer exoplayer = activity.player;
                    if (exoplayer != null) {
                        activity.playbackEnded = false;
                        activity.playbackPaused = false;
                        activity.refreshPlaybackUi();
                        // Rewinding to 0 before play() makes the video start over from the
                        // beginning rather than resume at the position where it ended.
                        exoplayer.seekTo(0L);
                        exoplayer.play();
                        return;
                    }
                    return;
                } else if (activity.playbackPaused) {
                    activity.resumePlayback();
                    return;
                } else {
                    // When neither flag is set, the click does nothing, so this branch never
                    // pauses a running video.
                    return;
                }
        }
    }
}
