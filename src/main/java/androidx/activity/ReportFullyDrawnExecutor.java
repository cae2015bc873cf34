package androidx.activity;

import android.view.View;

import java.util.concurrent.Executor;

/**
 * Executor that also accepts a view through t; ReportFullyDrawnExecutorImpl starts watching that view's draws.
 */
public interface ReportFullyDrawnExecutor
    extends Executor
{

    public abstract void t(View view);
}
