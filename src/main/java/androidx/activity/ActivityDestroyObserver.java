/*
 * Lifecycle observer that tears down a ComponentActivity's state when its ON_DESTROY event arrives
 * and ignores every other event. It clears the helper's field b, clears the ViewModelStore unless
 * the activity is only being recreated for a configuration change, and detaches the fully-drawn
 * executor from the decor view.
 */
package androidx.activity;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ActivityDestroyObserver
    implements LifecycleEventObserver
{

    public final ComponentActivity activity;

    public ActivityDestroyObserver(ComponentActivity componentactivity)
    {
        activity = componentactivity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleowner, Lifecycle.Event event)
    {
        if(event == Lifecycle.Event.ON_DESTROY)
        {
            activity.mContextAwareHelper.b = null;
            if(!activity.isChangingConfigurations())
                activity.getViewModelStore().clear();
            // The cast requires mReportFullyDrawnExecutor to be a ReportFullyDrawnExecutorImpl;
            // any other executor type throws ClassCastException here.
            ReportFullyDrawnExecutorImpl fullydrawnexecutor = (ReportFullyDrawnExecutorImpl)activity.mReportFullyDrawnExecutor;
            Activity activity1 = fullydrawnexecutor.activity;
            // Both the posted removal runnable and the draw listener are detached, so neither
            // fires on a destroyed window.
            activity1.getWindow().getDecorView().removeCallbacks(fullydrawnexecutor);
            activity1.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(fullydrawnexecutor);
            return;
        } else
        {
            return;
        }
    }
}
