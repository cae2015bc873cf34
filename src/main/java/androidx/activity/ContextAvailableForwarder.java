/*
 * Context-available listener that calls ComponentActivity.d on the activity captured at
 * construction, ignoring the activity passed to the callback.
 */
package androidx.activity;

import context.ContextAvailableListener;

public final class ContextAvailableForwarder
    implements ContextAvailableListener
{

    public final ComponentActivity activity;

    public ContextAvailableForwarder(ComponentActivity componentactivity)
    {
        activity = componentactivity;
    }

    @Override
    public final void onContextAvailable(ComponentActivity componentactivity)
    {
        ComponentActivity.d(activity);
    }
}
