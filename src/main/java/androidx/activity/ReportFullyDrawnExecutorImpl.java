/*
 * Executor that runs a submitted task inside the next draw of the activity's decor view and then
 * stops watching draws. execute stores the task and forces a redraw when the draw listener is
 * installed; otherwise it posts a PostedRunnable for the next animation frame. viewCreated
 * installs the listener, and onDraw runs the stored task. Once the reporter's b is set, or the
 * watch window passes with no task, onDraw posts this object so that run removes the listener.
 */
package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

public final class ReportFullyDrawnExecutorImpl
    implements ReportFullyDrawnExecutor, ViewTreeObserver.OnDrawListener, Runnable
{

    public Runnable currentRunnable;
    public final ComponentActivity activity;
    // Uptime after which the draw listener is removed even without a report.
    public final long endWatchTimeMillis;
    public boolean onDrawScheduled;

    public ReportFullyDrawnExecutorImpl(ComponentActivity componentactivity)
    {
        activity = componentactivity;
        // Watch window of 10000 ms of uptime. It is checked only when a draw arrives with no
        // pending task.
        endWatchTimeMillis = SystemClock.uptimeMillis() + 10000L;
        onDrawScheduled = false;
    }

    @Override
    public final void execute(Runnable runnable)
    {
        currentRunnable = runnable;
        View decorview = activity.getWindow().getDecorView();
        if(onDrawScheduled)
        {
            // invalidate may only be called on the main thread; postInvalidate is the variant for
            // any other thread.
            if(Looper.myLooper() == Looper.getMainLooper())
                decorview.invalidate();
            else
                decorview.postInvalidate();
        } else
        {
            // Without the listener, a PostedRunnable is posted for the next animation frame.
            decorview.postOnAnimation(new PostedRunnable(this, 1));
        }
    }

    @Override
    public final void onDraw()
    {
        Runnable runnable = currentRunnable;
        if(runnable != null)
        {
            // The task runs before currentRunnable is cleared, so a task that calls execute again
            // has its new runnable overwritten with null.
            runnable.run();
            currentRunnable = null;
            u_2 fullydrawnreporter = activity.mFullyDrawnReporter;
            boolean reported;
            synchronized(fullydrawnreporter.a)
            {
                reported = fullydrawnreporter.b;
            }
            if(reported)
            {
                onDrawScheduled = false;
                // Removal is posted rather than done here because ViewTreeObserver rejects
                // removing an OnDrawListener while it is dispatching onDraw.
                activity.getWindow().getDecorView().post(this);
            }
        } else if(SystemClock.uptimeMillis() > endWatchTimeMillis)
        {
            onDrawScheduled = false;
            activity.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run()
    {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }

    @Override
    public final void viewCreated(View view)
    {
        // The listener is installed at most once while onDrawScheduled stays true.
        if(!onDrawScheduled)
        {
            onDrawScheduled = true;
            view.getViewTreeObserver().addOnDrawListener(this);
        }
    }
}
