/*
 * Polling tasks selected by kind, each acting on media players or views. Cases 10 to 14 read a
 * player's position on every tick to drive UI or a second player, and case 16 steps a spinner. A
 * loop keeps going only while its case reaches the re-post at the end of that case. Cases 12, 13
 * and 16 have no early return, so nothing in this class ends those loops.
 */
package androidx.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.common.Player;

import com.jalderel.ai.feature.create.fast.final_.PreviewPlayerSource;
import com.jalderel.ai.feature.create.fast.final_.FastAgentPresenterImpl;
import com.jalderel.ai.feature.create.fast.final_.PlaybackStatus;
import com.jalderel.ai.feature.create.fast.workspace.WorkspacePlayerView;
import com.jalderel.ai.feature.create.fast.workspace.PositionChanged;
import com.jalderel.ai.feature.create.fast.workspace.WorkspacePlayerViewKt;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.FinalVideoFragment;
import com.jalderel.ai.feature.create.onbeat.generation.stages.OnbeatPostProdFragment;
import com.jalderel.ai.spec.fast.final_.FastClipPosition;
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions;
import com.jalderel.ai.ui.widgets.music.MusicPlayer;
import com.jalderel.ai.ui.widgets.music.PlaybackSession;
import com.jalderel.ai.ui.widgets.state.IosSpinnerView;

import app.binding.TrackPanelBinding;
import app.binding.WorkspaceBinding;

/**
 * Runnable that dispatches on kind to one of many small tasks. target holds the object acted on, and
 * its type depends on the case (the library-side cases are in TickerRunnableLibraryRunnables.java).
 * Several cases re-post this same instance to form a polling loop.
 */
public final class TickerRunnable
    implements Runnable
{

    public final int kind;
    public final Object target;

    public TickerRunnable(Object obj, int i)
    {
        kind = i;
        target = obj;
    }

    @Override
    public final void run()
    {
        switch(kind)
        {
        // Keeps the clip player aligned with the raw player while stage is RAW. Polling stops for
        // good once the presenter is released, the stage changes, or either player is null.
        case 10:
            FastAgentPresenterImpl fastpreviewplayer = (FastAgentPresenterImpl)target;
            if(fastpreviewplayer.released || fastpreviewplayer.stage != PreviewPlayerSource.RAW)
                return;
            ExoPlayer rawplayer = fastpreviewplayer.rawPlayer;
            if(rawplayer == null)
                return;
            ExoPlayer clipplayer = fastpreviewplayer.clipPlayer;
            if(clipplayer == null)
                return;
            long rawPosition = rawplayer.getCurrentPosition();
            // Negative positions are clamped to 0 so the clip lookup never goes before the
            // timeline start.
            if(rawPosition < 0L)
                rawPosition = 0L;
            long rawDuration = fastpreviewplayer.rawDurationMs;
            // The end check needs a known positive duration. For example, with a duration of 30000
            // and a position of 30010, both players pause, the presenter seeks to 30000, ENDED is
            // reported and nothing is re-posted.
            if(rawDuration > 0L && rawPosition >= rawDuration)
            {
                fastpreviewplayer.playing = false;
                rawplayer.pause();
                clipplayer.pause();
                fastpreviewplayer.seekTo(rawDuration);
                fastpreviewplayer.updateStatus(PlaybackStatus.ENDED);
                return;
            }
            // clipPositionAt takes seconds, so 12500 ms is passed as 12.5.
            FastClipPosition fastclipposition = FinalManifestFunctions.INSTANCE.clipPositionAt(fastpreviewplayer.clips, (double)rawPosition / 1000D);
            // The clip index is checked against the timeline's window count, so seekTo is never given
            // an index at or past that bound.
            if(fastclipposition != null && clipplayer.getPlaybackState() != Player.STATE_IDLE && fastclipposition.getIndex() < clipplayer.getCurrentTimeline().getWindowCount())
            {
                // Converts back to milliseconds, truncating: 2.3456 s gives 2345 ms.
                long clipTarget = (long)(fastclipposition.getLocalPositionSeconds() * 1000D);
                // With a target of 4300 ms, a clip position of 4000 is within the 350 ms tolerance
                // and is left alone, while 3900 is 400 ms off and is re-sought.
                long clipPosition = clipplayer.getCurrentPosition();
                if(clipPosition < 0L)
                    clipPosition = 0L;
                // Re-sync the clip player when it drifts or sits on another clip.
                if(clipplayer.getCurrentMediaItemIndex() != fastclipposition.getIndex() || Math.abs(clipPosition - clipTarget) > 350L)
                    clipplayer.seekTo(fastclipposition.getIndex(), clipTarget);
            }
            // Status follows the raw player's isPlaying on every tick, and the check repeats every
            // 200 ms.
            fastpreviewplayer.updateStatus(rawplayer.isPlaying() ? PlaybackStatus.PLAYING : PlaybackStatus.PAUSED);
            fastpreviewplayer.mainHandler.postDelayed(this, 200L);
            return;

        case 11:
            // Reduces each position and duration reading into the view state every 250 ms. The
            // loop ends on the first tick that finds no player.
            WorkspacePlayerView workspaceplayerview = (WorkspacePlayerView)target;
            ExoPlayer workspaceplayer = workspaceplayerview.getPlayer();
            if(workspaceplayer != null)
            {
                long workspacePosition = workspaceplayer.getCurrentPosition();
                workspaceplayerview.bindState(WorkspacePlayerViewKt.reduce(workspaceplayerview.getState(), new PositionChanged(workspacePosition, workspaceplayer.getDuration())));
                workspaceplayerview.postDelayed(this, 250L);
                return;
            }
            return;

        case 12:
            // Updates the elapsed / total text and a progress fill about every 33 ms. The re-post
            // runs even when the player or binding is null.
            FinalVideoFragment finalvideofragment = (FinalVideoFragment)target;
            ExoPlayer videoplayer = finalvideofragment.getViewModel().player;
            WorkspaceBinding workspacebinding = finalvideofragment.get_binding();
            if(videoplayer != null && workspacebinding != null)
            {
                View fillview = workspacebinding.inputView;
                long videoPosition = videoplayer.getCurrentPosition();
                if(videoPosition < 0L)
                    videoPosition = 0L;
                // Media3 reports an unknown duration as a negative value. Clamping it to 0 skips
                // both updates and keeps the division below from seeing zero.
                long videoDuration = videoplayer.getDuration();
                if(videoDuration < 0L)
                    videoDuration = 0L;
                if(videoDuration > 0L)
                {
                    workspacebinding.subtitleText.setText(FinalVideoFragment.formatTime(finalvideofragment, videoPosition) + " / " + FinalVideoFragment.formatTime(finalvideofragment, videoDuration));
                    ViewParent viewparent = fillview.getParent();
                    View parentview;
                    // When the parent is not a View, the width stays 0 and the fill is left
                    // unchanged.
                    if(viewparent instanceof View)
                        parentview = (View)viewparent;
                    else
                        parentview = null;
                    int parentWidth;
                    if(parentview != null)
                        parentWidth = parentview.getWidth();
                    else
                        parentWidth = 0;
                    if(parentWidth > 0)
                    {
                        // The product is computed in long so it cannot overflow int. For example,
                        // a parent of 1080 px at 15000 of 60000 ms gives 1080 × 15000 / 60000 =
                        // 270 px.
                        int fillWidth = (int)((long)parentWidth * videoPosition / videoDuration);
                        ViewGroup.LayoutParams layoutparams = fillview.getLayoutParams();
                        // Layout params are set only when the width actually changes, so unchanged
                        // ticks request no layout.
                        if(layoutparams.width != fillWidth)
                        {
                            layoutparams.width = fillWidth;
                            fillview.setLayoutParams(layoutparams);
                        }
                    }
                }
            }
            finalvideofragment.getHandler().postDelayed(this, 33L);
            return;

        case 13:
            // Same clamping, zero-duration skip and proportional fill as case 12, applied to the
            // track panel's time text and progress fill.
            OnbeatPostProdFragment onbeatpostprodfragment = (OnbeatPostProdFragment)target;
            ExoPlayer trackplayer = onbeatpostprodfragment.getViewModel().player;
            TrackPanelBinding trackpanelbinding = onbeatpostprodfragment.binding;
            if(trackplayer != null && trackpanelbinding != null)
            {
                View trackfill = trackpanelbinding.getProgressFill();
                long trackPosition = trackplayer.getCurrentPosition();
                if(trackPosition < 0L)
                    trackPosition = 0L;
                long trackDuration = trackplayer.getDuration();
                if(trackDuration < 0L)
                    trackDuration = 0L;
                if(trackDuration > 0L)
                {
                    trackpanelbinding.getTvTime().setText(onbeatpostprodfragment.formatTime(trackPosition) + " / " + onbeatpostprodfragment.formatTime(trackDuration));
                    ViewParent trackparent = trackfill.getParent();
                    View trackparentview;
                    if(trackparent instanceof View)
                        trackparentview = (View)trackparent;
                    else
                        trackparentview = null;
                    int trackWidth;
                    if(trackparentview != null)
                        trackWidth = trackparentview.getWidth();
                    else
                        trackWidth = 0;
                    if(trackWidth > 0)
                    {
                        int trackFillWidth = (int)((long)trackWidth * trackPosition / trackDuration);
                        ViewGroup.LayoutParams layoutparams1 = trackfill.getLayoutParams();
                        if(layoutparams1.width != trackFillWidth)
                        {
                            layoutparams1.width = trackFillWidth;
                            trackfill.setLayoutParams(layoutparams1);
                        }
                    }
                }
            }
            onbeatpostprodfragment.handler.postDelayed(this, 33L);
            return;

        case 14:
            // Forwards the position to the listener's seekTo every 50 ms while playing. The loop
            // ends on the first tick that finds the player released or paused, so resuming needs a
            // new post.
            MusicPlayer musicplayer = (MusicPlayer)target;
            ExoPlayer musicexoplayer = musicplayer.player;
            if(!musicplayer.released && musicexoplayer.isPlaying())
            {
                PlaybackSession playbacksession = musicplayer.listener;
                long musicPosition = musicexoplayer.getCurrentPosition();
                if(musicPosition < 0L)
                    musicPosition = 0L;
                playbacksession.seekTo(musicPosition);
                musicplayer.handler.postDelayed(this, 50L);
                return;
            }
            return;

        case 16:
            IosSpinnerView iosspinnerview = (IosSpinnerView)target;
            // Cycles through 12 steps: step 11 wraps to 0. The delay comes from the view's
            // frameDelayMs on every tick.
            iosspinnerview.currentStep = (1 + iosspinnerview.currentStep) % 12;
            iosspinnerview.invalidate();
            iosspinnerview.postDelayed(this, iosspinnerview.frameDelayMs);
            return;

        default:
            // Any kind not handled above arrives here and requires target to be a TextView. Its
            // current text is passed back to setText so the view processes it again.
            TextView textview = (TextView)target;
            textview.setText(textview.getText());
            return;
        }
    }
}
