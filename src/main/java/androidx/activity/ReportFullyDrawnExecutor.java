package androidx.activity;

import android.view.View;

import java.util.concurrent.Executor;

/**
 * Executor that also accepts a view through viewCreated; ReportFullyDrawnExecutorImpl starts
 * watching that view's draws.
 */
public interface ReportFullyDrawnExecutor
    extends Executor
{

    public abstract void viewCreated(View view);
}
