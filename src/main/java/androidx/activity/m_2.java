package androidx.activity;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.o0_2;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.a2_2;
import androidx.core.view.x0_2;
import androidx.media3.exoplayer.f0_2;
import androidx.media3.exoplayer.p_2;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalderel.ai.feature.create.fast.final_.FastFinalPlaybackSource;
import com.jalderel.ai.feature.create.fast.final_.FastPreviewPlayer;
import com.jalderel.ai.feature.create.fast.final_.PlaybackStatus;
import com.jalderel.ai.feature.create.fast.workspace.WorkspacePlayerView;
import com.jalderel.ai.feature.create.fast.workspace.WorkspacePosition;
import com.jalderel.ai.feature.create.mv.generation.preview.stages.FinalVideoFragment;
import com.jalderel.ai.feature.create.onbeat.generation.stages.OnbeatPostProdFragment;
import com.jalderel.ai.spec.fast.final_.FastClipPosition;
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions;
import com.jalderel.ai.ui.widgets.music.MusicPlayer;
import com.jalderel.ai.ui.widgets.music.PlaybackSession;
import com.jalderel.ai.ui.widgets.state.IosSpinnerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import app.binding.DeviceInfoProvider;
import app.binding.TrackPanelBinding;
import app.binding.WorkspaceBinding;
import app.common.MultiHolder;
import coroutines.CoroutineUtils;
import drag.DragTracker;
import loader.ReleaseCallback;
import media.ReleasableResource;
import menu.SuspendableMenu;
import scheduling.ScheduledUpdater;
import session.TrackSession;
import app.shared.SharedHelpers;
import sheet.SheetSettler;
import source.MediaSourcePeriod;
import source.TrackQueue;

import java.util.WeakHashMap;

/**
 * Runnable that dispatches on a_3 to one of many small tasks. c holds the target, and its type
 * depends on the case. Several cases re-post this same instance to form a polling loop.
 */
public final class m_2
    implements Runnable
{

    public final int a_3;
    public final Object c;

    public m_2(Object obj, int i)
    {
        a_3 = i;
        c = obj;
    }

    @Override
    public final void run()
    {
        switch(a_3)
        {
        case 1:
            o0_2 actionbar = (o0_2)c;
            Window.Callback callback = actionbar.b;
            Menu menu = actionbar.t();
            // Menu updates are suspended while the menu is cleared and rebuilt. They are resumed
            // in finally, so an exception cannot leave them suspended.
            SuspendableMenu suspendablemenu;
            if(menu instanceof SuspendableMenu)
                suspendablemenu = (SuspendableMenu)menu;
            else
                suspendablemenu = null;
            if(suspendablemenu != null)
                suspendablemenu.suspendUpdates();
            try
            {
                menu.clear();
                // If either panel callback returns false, the menu is left empty rather than
                // partly built.
                if(!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu))
                    menu.clear();
            }
            finally
            {
                if(suspendablemenu != null)
                    suspendablemenu.resumeUpdates();
            }
            return;

        case 0:
            ComponentActivity componentactivity = (ComponentActivity)c;
            // Only these two exception types with exactly these messages are swallowed. Any other
            // exception, or the same type with another message, is rethrown.
            try
            {
                ComponentActivity.access$001(componentactivity);
            }
            catch(IllegalStateException illegalstateexception)
            {
                if(!TextUtils.equals(illegalstateexception.getMessage(), "Can not perform this action after onSaveInstanceState"))
                    throw illegalstateexception;
            }
            catch(NullPointerException nullpointerexception)
            {
                if(!TextUtils.equals(nullpointerexception.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference"))
                    throw nullpointerexception;
            }
            return;

        case 2:
            a2_2 listview = (a2_2)c;
            listview.x = null;
            listview.drawableStateChanged();
            return;

        case 3:
            Toolbar toolbar = (Toolbar)c;
            toolbar.v();
            return;

        case 4:
            androidx.core.widget.e_2 scrollhelper = (androidx.core.widget.e_2)c;
            a2_2 target = scrollhelper.d;
            androidx.core.widget.a_2 scroller = scrollhelper.a;
            // A is the run flag. Clearing it ends the loop, because the runnable re-posts itself
            // only at the end of this case.
            if(!scrollhelper.A)
                return;
            // y marks a fresh start: both times are reset, and g is set to -1 so the stop-time
            // test below cannot fire, since that test requires stopTime > 0.
            if(scrollhelper.y)
            {
                scrollhelper.y = false;
                scroller.e = scroller.f = AnimationUtils.currentAnimationTimeMillis();
                scroller.g = -1L;
                scroller.h = 0.5F;
            }
            long now = AnimationUtils.currentAnimationTimeMillis();
            long stopTime = scroller.g;
            // Stops once the time since g exceeds i, or when e() returns false; in both cases A is
            // cleared and nothing is re-posted.
            if(now > scroller.i + stopTime && stopTime > 0L || !scrollhelper.e())
            {
                scrollhelper.A = false;
                return;
            }
            // Sends one event with action 3 (ACTION_CANCEL) to the target, then recycles it, so
            // the event is not reused after dispatch.
            if(scrollhelper.z)
            {
                scrollhelper.z = false;
                long uptime = SystemClock.uptimeMillis();
                MotionEvent motionevent = MotionEvent.obtain(uptime, uptime, 3, 0.0F, 0.0F, 0);
                target.onTouchEvent(motionevent);
                motionevent.recycle();
            }
            // Fails fast if f was never set, since the delta below is measured from f.
            if(scroller.f == 0L)
                throw new RuntimeException("Cannot compute scroll delta before calling start()");
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            float value = scroller.a(currentTime);
            // Example: value 0.5 gives 4*0.5 - 4*0.25 = 1.0, the peak factor, while 0 or 1 give 0.
            // With 16 ms elapsed and d = 2, delta is 32.
            long elapsed = currentTime - scroller.f;
            scroller.f = currentTime;
            // Scroll distance scales with elapsed time and the ramp value.
            int delta = (int)((float)elapsed * (value * 4.0F + -4.0F * value * value) * scroller.d);
            scrollhelper.C.scrollListBy(delta);
            WeakHashMap weakhashmap = x0_2.a;
            // Re-posted every animation frame until A is cleared.
            target.postOnAnimation(this);
            return;

        case 5:
            androidx.recyclerview.widget.a0_2 scrollbar = (androidx.recyclerview.widget.a0_2)c;
            ValueAnimator valueanimator = scrollbar.z;
            int animationState = scrollbar.A;
            // Only states 1 and 2 start the fade, and in state 1 the running animator is cancelled
            // first. Any other state leaves the animator untouched.
            if(animationState != 1)
            {
                if(animationState != 2)
                    return;
            } else
            {
                valueanimator.cancel();
            }
            scrollbar.A = 3;
            // Fades from the current animated value to 0 over 500 ms, with the state set to 3.
            valueanimator.setFloatValues(new float[] {
                ((Float)valueanimator.getAnimatedValue()).floatValue(), 0.0F
            });
            valueanimator.setDuration(500);
            valueanimator.start();
            return;

        case 6:
            StaggeredGridLayoutManager staggeredgridlayoutmanager = (StaggeredGridLayoutManager)c;
            staggeredgridlayoutmanager.E0();
            return;

        case 7:
            MediaSourcePeriod period = (MediaSourcePeriod)(ReleaseCallback)c;
            TrackQueue[] queues = period.queues;
            int count = queues.length;
            // Each queue is reset with true, and its session is released against its eventTarget
            // before the session references are cleared.
            for(int i = 0; i < count;)
            {
                TrackQueue queue = queues[i];
                queue.reset(true);
                TrackSession session = queue.session;
                if(session != null)
                {
                    session.release(queue.eventTarget);
                    queue.session = null;
                    queue.sessionInfo = null;
                }
                i++;
            }

            // The resource is released and then nulled, so a second run skips the release. input
            // is cleared either way.
            DeviceInfoProvider deviceinfoprovider = period.provider;
            ReleasableResource resource = (ReleasableResource)deviceinfoprovider.resource;
            if(resource != null)
            {
                resource.release();
                deviceinfoprovider.resource = null;
            }
            deviceinfoprovider.input = null;
            return;

        case 15:
            // Performs a click on endbutton, then skips its drawable state animations so they show
            // the end state at once.
            View endbutton = ((TextInputLayout)c).d.s;
            endbutton.performClick();
            endbutton.jumpDrawablesToCurrentState();
            return;

        case 8:
            ScheduledUpdater updater = (ScheduledUpdater)c;
            // The flag is cleared before performUpdate runs, so it is already false while the
            // update executes.
            updater.scheduled = false;
            updater.performUpdate();
            return;

        case 9:
            Runnable runnable = (Runnable)c;
            // Exceptions from the task are logged and not rethrown, so the calling thread
            // continues. Errors are not caught and still propagate.
            try
            {
                runnable.run();
            }
            catch(Exception exception)
            {
                SharedHelpers.logError("Executor", "Background execution failure.", exception);
            }
            return;

        case 10:
            FastPreviewPlayer fastpreviewplayer = (FastPreviewPlayer)c;
            // Polling continues only while the player is not released and the stage is RAW. Any
            // other stage, or a missing player, ends the loop because nothing re-posts.
            if(fastpreviewplayer.released || fastpreviewplayer.stage != FastFinalPlaybackSource.RAW)
                return;
            f0_2 rawplayer = fastpreviewplayer.rawPlayer;
            if(rawplayer == null)
                return;
            f0_2 clipplayer = fastpreviewplayer.clipPlayer;
            if(clipplayer == null)
                return;
            // A negative reading is treated as 0.
            long rawPosition = rawplayer.D();
            if(rawPosition < 0L)
                rawPosition = 0L;
            long rawDuration = fastpreviewplayer.rawDurationMs;
            // Applies only when rawDurationMs > 0, so an unknown duration never ends playback
            // here. At the end, l() is called on both players, the position is pinned to the
            // duration and ENDED is reported without re-posting.
            if(rawDuration > 0L && rawPosition >= rawDuration)
            {
                fastpreviewplayer.playing = false;
                rawplayer.l();
                clipplayer.l();
                fastpreviewplayer.seekTo(rawDuration);
                fastpreviewplayer.updateStatus(PlaybackStatus.ENDED);
                return;
            }
            // Converts milliseconds to seconds for the lookup; for example, 12500 ms becomes 12.5.
            FastClipPosition fastclipposition = FinalManifestFunctions.INSTANCE.clipPositionAt(fastpreviewplayer.clips, (double)rawPosition / 1000D);
            // The clip index is checked against F().o(), so n() is never given an index at or past
            // that bound.
            if(fastclipposition != null && clipplayer.K() != 1 && fastclipposition.getIndex() < clipplayer.F().o())
            {
                // Example: a local position of 3.2 s gives clipTarget 3200. A clip player at 3600
                // differs by 400, which is over 350, so it is re-seeked.
                long clipTarget = (long)(fastclipposition.getLocalPositionSeconds() * 1000D);
                long clipPosition = clipplayer.D();
                if(clipPosition < 0L)
                    clipPosition = 0L;
                // Re-sync the clip player when it drifts or sits on another clip.
                if(clipplayer.C() != fastclipposition.getIndex() || Math.abs(clipPosition - clipTarget) > 350L)
                    clipplayer.n(clipTarget, false, fastclipposition.getIndex());
            }
            fastpreviewplayer.updateStatus(rawplayer.i() ? PlaybackStatus.PLAYING : PlaybackStatus.PAUSED);
            // Polls every 200 ms while the checks above pass.
            fastpreviewplayer.mainHandler.postDelayed(this, 200L);
            return;

        case 11:
            WorkspacePlayerView workspaceplayerview = (WorkspacePlayerView)c;
            p_2 player = workspaceplayerview.player;
            if(player != null)
            {
                f0_2 workspaceplayer = (f0_2)player;
                // Polls every 250 ms only while player is set; once it is null, this stops
                // re-posting.
                long workspacePosition = workspaceplayer.D();
                workspaceplayerview.applyState(CoroutineUtils.combine(workspaceplayerview.state, new WorkspacePosition(workspacePosition, workspaceplayer.I())));
                workspaceplayerview.handler.postDelayed(this, 250L);
                return;
            }
            return;

        case 12:
            FinalVideoFragment finalvideofragment = (FinalVideoFragment)c;
            f0_2 videoplayer = finalvideofragment.getViewModel().player;
            WorkspaceBinding workspacebinding = finalvideofragment.binding;
            // This loop re-posts every 33 ms whether or not the player and binding are present.
            if(videoplayer != null && workspacebinding != null)
            {
                View fillview = workspacebinding.fillView;
                long videoPosition = videoplayer.D();
                if(videoPosition < 0L)
                    videoPosition = 0L;
                long videoDuration = videoplayer.I();
                if(videoDuration < 0L)
                    videoDuration = 0L;
                // A zero duration skips the text and fill update, which also avoids dividing by
                // zero below.
                if(videoDuration > 0L)
                {
                    workspacebinding.timeText.setText(FinalVideoFragment.formatTime(finalvideofragment, videoPosition) + " / " + FinalVideoFragment.formatTime(finalvideofragment, videoDuration));
                    ViewParent viewparent = fillview.getParent();
                    View parentview;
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
                        // The product is computed as long before dividing to avoid int overflow.
                        // Example: width 1000, position 30000 and duration 120000 give 250.
                        int fillWidth = (int)((long)parentWidth * videoPosition / videoDuration);
                        ViewGroup.LayoutParams layoutparams = fillview.getLayoutParams();
                        // Layout params are reassigned only when the width changes, because
                        // setLayoutParams requests a new layout.
                        if(layoutparams.width != fillWidth)
                        {
                            layoutparams.width = fillWidth;
                            fillview.setLayoutParams(layoutparams);
                        }
                    }
                }
            }
            finalvideofragment.mainHandler.postDelayed(this, 33L);
            return;

        case 13:
            OnbeatPostProdFragment onbeatpostprodfragment = (OnbeatPostProdFragment)c;
            f0_2 trackplayer = onbeatpostprodfragment.getViewModel().player;
            TrackPanelBinding trackpanelbinding = onbeatpostprodfragment.binding;
            // This loop also re-posts every 33 ms whether or not the player and binding are
            // present.
            if(trackplayer != null && trackpanelbinding != null)
            {
                View trackfill = trackpanelbinding.fillView;
                long trackPosition = trackplayer.D();
                if(trackPosition < 0L)
                    trackPosition = 0L;
                long trackDuration = trackplayer.I();
                if(trackDuration < 0L)
                    trackDuration = 0L;
                if(trackDuration > 0L)
                {
                    trackpanelbinding.timeText.setText(OnbeatPostProdFragment.formatTime(onbeatpostprodfragment, trackPosition) + " / " + OnbeatPostProdFragment.formatTime(onbeatpostprodfragment, trackDuration));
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
                        // Example: width 800, position 45000 and duration 180000 give 200.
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
            MusicPlayer musicplayer = (MusicPlayer)c;
            f0_2 musicexoplayer = musicplayer.player;
            // Every 50 ms, the clamped D() value is passed to the listener while this holds;
            // otherwise the loop ends.
            if(!musicplayer.released && musicexoplayer.i())
            {
                PlaybackSession playbacksession = musicplayer.listener;
                long musicPosition = musicexoplayer.D();
                if(musicPosition < 0L)
                    musicPosition = 0L;
                playbacksession.seekTo(musicPosition);
                musicplayer.handler.postDelayed(this, 50L);
                return;
            }
            return;

        case 16:
            IosSpinnerView iosspinnerview = (IosSpinnerView)c;
            // Cycles through 0 to 11, so step 11 wraps to 0.
            iosspinnerview.currentStep = (1 + iosspinnerview.currentStep) % 12;
            iosspinnerview.invalidate();
            iosspinnerview.postDelayed(this, iosspinnerview.frameDelayMs);
            return;

        case 17:
            DragTracker dragtracker1 = (DragTracker)c;
            dragtracker1.setDragState(0);
            return;

        case 18:
            SheetSettler settler = (SheetSettler)c;
            // Cleared before either branch, so it is false even when settling continues.
            settler.posted = false;
            BottomSheetBehavior bottomsheetbehavior1 = (BottomSheetBehavior)settler.behavior;
            DragTracker dragtracker = bottomsheetbehavior1.Y;
            if(dragtracker != null && dragtracker.isSettling())
            {
                settler.continueSettling(settler.targetState);
                return;
            }
            if(bottomsheetbehavior1.X == 2)
            {
                bottomsheetbehavior1.I(settler.targetState);
                return;
            }
            return;

        case 19:
            TextView holdertext = (TextView)((MultiHolder)c).secondary;
            // Re-applies the current text, running the full setText path again.
            holdertext.setText(holdertext.getText());
            return;

        default:
            TextView textview = (TextView)c;
            textview.setText(textview.getText());
            return;
        }
    }
}
