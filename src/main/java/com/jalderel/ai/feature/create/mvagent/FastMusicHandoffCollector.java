/*
 * Mirrors each music handoff state into the activity's view model. Once a handoff is READY and has
 * both a task id and a track, it passes the track on as a picked song and then clears the handoff.
 */
package com.jalderel.ai.feature.create.mvagent;

import com.jalderel.ai.ui.widgets.music.MusicItem;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class FastMusicHandoffCollector implements FlowCollector {
    public final MvAgentActivity activity;

    public FastMusicHandoffCollector(MvAgentActivity mvAgentActivity) {
        this.activity = mvAgentActivity;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        FastMusicHandoffState fastMusicHandoffState = (FastMusicHandoffState) obj;
        int i = MvAgentActivity.INIT_FLAG;
        // Sent first for every state, so the view model sees the change before any MusicPicked
        // intent.
        this.activity.getViewModel().send(new MvAgentUserIntent.FastMusicHandoffChanged(fastMusicHandoffState));
        String str = fastMusicHandoffState.getTaskId();
        MusicItem musicItem2 = fastMusicHandoffState.getMusic();
        if (fastMusicHandoffState.getPhase() == FastMusicHandoffStatus.READY && str != null && musicItem2 != null) {
            this.activity.getViewModel().send(new MvAgentUserIntent.MusicPicked(musicItem2, null));
            // Cleared by task id, and only after MusicPicked has been sent.
            this.activity.getMusicHandoffViewModel().clearIfReady(str);
        }
        return Unit.INSTANCE;
    }
}
