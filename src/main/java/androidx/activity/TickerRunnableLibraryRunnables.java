/*
 * Runs one job picked by the int kind given with its target at construction. run() switches on
 * kind and casts target to the type that case needs, so a kind paired with the wrong target type
 * throws ClassCastException. A kind with no case, such as 10 to 14 or 16, returns without doing
 * anything. Only case 4 reposts this same instance through postOnAnimation, so one instance drives
 * that scroll frame after frame; each other case does its work once per run.
 */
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
import media.ReleasableResource;
import menu.SuspendableMenu;
import scheduling.ScheduledUpdater;
import session.TrackSession;
import app.shared.SharedHelpers;
import sheet.SheetSettler;
import source.MediaSourcePeriod;
import source.TrackQueue;

/**
 * The library-side cases of the runnable [TickerRunnable], moved here unchanged: ComponentActivity's menu
 * invalidation, appcompat action-bar menu rebuild, list and toolbar internals, core auto-scroll,
 * RecyclerView fast-scroller and staggered-grid checks, media3 period release and scheduled
 * updates, a background executor task, text-field end-icon, drag tracking, bottom-sheet settling
 * and a holder's text refresh. Each reaches private state of its served library, whose own
 * runnables do these jobs, and the app posts none of these cases; the file stays out of the build
 * (README).
 */
final class TickerRunnableLibraryRunnables implements Runnable {
    /**
     * Fixed at construction; it selects the case in run() and, with it, the type that target must
     * have.
     */
    public final int kind;
    public final Object target;

    /**
     * Takes the target first and the kind second, the reverse of the order in which the fields are
     * declared.
     */
    TickerRunnableLibraryRunnables(Object obj, int i) {
        kind = i;
        target = obj;
    }

    @Override
    public final void run() {
        switch(kind)
        {
        // Clears the menu and rebuilds it through the window callback; if either panel callback
        // returns false, the menu is cleared again, so a rejected menu ends empty rather than half
        // filled.
        case 1:
            o0_2 actionbar = (o0_2)target;
            Window.Callback callback = actionbar.b;
            Menu menu = actionbar.t();
            SuspendableMenu suspendablemenu;
            if(menu instanceof SuspendableMenu)
                suspendablemenu = (SuspendableMenu)menu;
            else
                suspendablemenu = null;
            // Updates are suspended only when the menu is a SuspendableMenu; any other menu is
            // rebuilt without suspension.
            if(suspendablemenu != null)
                suspendablemenu.suspendUpdates();
            try
            {
                menu.clear();
                if(!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu))
                    menu.clear();
            }
            finally
            {
                // In finally, so updates are resumed even when clear() or a panel callback throws.
                if(suspendablemenu != null)
                    suspendablemenu.resumeUpdates();
            }
            return;

        // Swallows only two exceptions, each matched by its exact message: the
        // IllegalStateException raised after onSaveInstanceState and the NullPointerException
        // about a null fragment host handler. Any other message, including a null one, is
        // rethrown.
        case 0:
            ComponentActivity componentactivity = (ComponentActivity)target;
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
            a2_2 listview = (a2_2)target;
            listview.x = null;
            listview.drawableStateChanged();
            return;

        case 3:
            Toolbar toolbar = (Toolbar)target;
            toolbar.v();
            return;

        // One auto-scroll frame. It returns at once while A is false, and it stops by clearing A.
        case 4:
            androidx.core.widget.e_2 scrollhelper = (androidx.core.widget.e_2)target;
            a2_2 scrolltarget = scrollhelper.d;
            androidx.core.widget.a_2 scroller = scrollhelper.a;
            if(!scrollhelper.A)
                return;
            // When y is set, timing restarts: the start and last-frame times become now, h becomes
            // 0.5, and the stop time becomes -1, which the stop test below ignores because it
            // needs a positive value.
            if(scrollhelper.y)
            {
                scrollhelper.y = false;
                scroller.e = scroller.f = AnimationUtils.currentAnimationTimeMillis();
                scroller.g = -1L;
                scroller.h = 0.5F;
            }
            long now = AnimationUtils.currentAnimationTimeMillis();
            long stopTime = scroller.g;
            // Stops when a positive stop time plus i has passed, or when e() returns false. For
            // example, a stop time of 1000 with i of 500 stops at any now above 1500.
            if(now > scroller.i + stopTime && stopTime > 0L || !scrollhelper.e())
            {
                scrollhelper.A = false;
                return;
            }
            // Sends one ACTION_CANCEL event to the target, then recycles it, so
            // the event is not reused after dispatch.
            if(scrollhelper.z)
            {
                scrollhelper.z = false;
                long uptime = SystemClock.uptimeMillis();
                MotionEvent motionevent = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                scrolltarget.onTouchEvent(motionevent);
                motionevent.recycle();
            }
            // f is 0 only if timing never started, since the reset above sets it to the current
            // time whenever y was set.
            if(scroller.f == 0L)
                throw new RuntimeException("Cannot compute scroll delta before calling start()");
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            float value = scroller.a(currentTime);
            // Elapsed time is measured from the previous frame, and f then advances to now, so the
            // next frame counts only its own interval.
            long elapsed = currentTime - scroller.f;
            scroller.f = currentTime;
            // Scroll distance scales with elapsed time and the ramp value.
            int delta = (int)((float)elapsed * (value * 4.0F + -4.0F * value * value) * scroller.d);
            // The factor 4v − 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5. For
            // example, 16 ms elapsed, v = 0.5 and d = 10 give (int)(16 × 1 × 10) = 160.
            scrollhelper.C.scrollListBy(delta);
            // Reposts this runnable for the next animation frame; the chain ends only through the
            // early returns above.
            scrolltarget.postOnAnimation(this);
            return;

        // Only states 1 and 2 continue, and state 1 cancels the running animator first. The
        // animator is then restarted as a 500 ms run from its current value to 0, and the state is
        // set to 3. Any other state returns untouched.
        case 5:
            androidx.recyclerview.widget.a0_2 scrollbar = (androidx.recyclerview.widget.a0_2)target;
            ValueAnimator valueanimator = scrollbar.z;
            int animationState = scrollbar.A;
            if(animationState != 1)
            {
                if(animationState != 2)
                    return;
            } else
            {
                valueanimator.cancel();
            }
            scrollbar.A = 3;
            valueanimator.setFloatValues(new float[] {
                ((Float)valueanimator.getAnimatedValue()).floatValue(), 0.0F
            });
            valueanimator.setDuration(500);
            valueanimator.start();
            return;

        case 6:
            StaggeredGridLayoutManager staggeredgridlayoutmanager = (StaggeredGridLayoutManager)target;
            staggeredgridlayoutmanager.E0();
            return;

        // Resets every queue and, where a queue has a session, releases it with the queue's event
        // target and nulls the session and its info. It then releases the provider's resource if
        // one is set; input is nulled either way.
        case 7:
            MediaSourcePeriod period = (MediaSourcePeriod)target;
            TrackQueue[] queues = period.queues;
            int count = queues.length;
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

            DeviceInfoProvider deviceinfoprovider = period.provider;
            ReleasableResource resource = (ReleasableResource)deviceinfoprovider.resource;
            if(resource != null)
            {
                resource.release();
                deviceinfoprovider.resource = null;
            }
            deviceinfoprovider.input = null;
            return;

        // Clicks the end button programmatically, then jumps its drawables to their current state
        // so the button shows no state transition afterwards.
        case 15:
            View endbutton = ((TextInputLayout)target).d.s;
            endbutton.performClick();
            endbutton.jumpDrawablesToCurrentState();
            return;

        // The scheduled flag is cleared before performUpdate runs, so it is already false while
        // the update runs.
        case 8:
            ScheduledUpdater updater = (ScheduledUpdater)target;
            updater.scheduled = false;
            updater.performUpdate();
            return;

        // Any Exception from the wrapped task is logged instead of escaping run(); an Error is not
        // caught and still propagates.
        case 9:
            Runnable runnable = (Runnable)target;
            try
            {
                runnable.run();
            }
            catch(Exception exception)
            {
                SharedHelpers.logError("Executor", "Background execution failure.", exception);
            }
            return;

        case 17:
            DragTracker dragtracker1 = (DragTracker)target;
            dragtracker1.setDragState(0);
            return;

        // Clears posted first. While the drag tracker is still settling, it keeps settling toward
        // the target state; otherwise, when X is 2, it passes the target state to I; in every
        // other case it does nothing.
        case 18:
            SheetSettler settler = (SheetSettler)target;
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

        // Sets the secondary view's text to its own current text, which makes the TextView apply
        // that text again.
        case 19:
            TextView holdertext = (TextView)((MultiHolder)target).secondary;
            holdertext.setText(holdertext.getText());
            return;

        }
    }
}
