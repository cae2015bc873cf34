/*
 * Forwards player state changes to the work detail store: the end of playback sends PlayComplete,
 * and reaching ready while playing sends PlayStart, guarded by a flag the activity keeps.
 */
package com.jalderel.ai.feature.detail;

import androidx.media3.common.Player;

public final class PlaybackStateListener implements Player.Listener {
    public final WorkDetailActivity activity;

    public PlaybackStateListener(WorkDetailActivity workDetailActivity) {
        this.activity = workDetailActivity;
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        WorkDetailActivity activity = this.activity;
        // 3 and 4 are Player.STATE_READY and Player.STATE_ENDED; buffering and idle states are
        // ignored.
        if (i != 3) {
            if (i != 4) {
                return;
            }
            activity.getStore().send(WorkDetailUserIntent.PlayComplete.INSTANCE);
            return;
        }
        Player audioPlaybackController = activity.getPlaybackController();
        // Ready can be reported again, for example after a rebuffer, so the playStartSent flag
        // keeps PlayStart from being sent again while it stays set.
        if (audioPlaybackController != null && audioPlaybackController.isPlaying() && !activity.getPlayStartSent()) {
            activity.setPlayStartSent(true);
            activity.getStore().send(WorkDetailUserIntent.PlayStart.INSTANCE);
        }
    }
}
