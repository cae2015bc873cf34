package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.compat.CompatWrapper;
import init.InitializationListener;
import pool.Checks;
import result.ResultRecord;
import result.ResultRegistry;

/**
 * Runnable whose behavior depends on kind. Cases 0 and 1 act on a result registry, 2 sets a typeface,
 * 3 calls K on a bottom sheet behavior, and any other value notifies initialization listeners.
 */
public final class PostedLibraryRunnable
    implements Runnable
{

    public final int kind;
    public final Object e;
    public final Object d;
    public final int c;

    /**
     * Here kind comes from j, so the caller chooses case 0 or 1. For case 0, e holds the result
     * wrapper; for case 1, it holds the send exception.
     */
    public PostedLibraryRunnable(i_2 activityresultregistry, int i, Object obj, int j)
    {
        kind = j;
        d = activityresultregistry;
        c = i;
        e = obj;
    }

    public PostedLibraryRunnable(TextView textview, Typeface typeface, int i)
    {
        kind = 2;
        e = textview;
        d = typeface;
        c = i;
    }

    public PostedLibraryRunnable(BottomSheetBehavior bottomsheetbehavior, View view, int i)
    {
        kind = 3;
        d = bottomsheetbehavior;
        e = view;
        c = i;
    }

    public PostedLibraryRunnable(List list, int i, Throwable throwable)
    {
        kind = 4;
        Checks.checkNotNull(list, "initCallbacks cannot be null");
        // The list is copied, so later changes to the caller's list do not affect this dispatch.
        e = new ArrayList(list);
        c = i;
        d = throwable;
    }

    @Override
    public final void run()
    {
        switch(kind)
        {
        default:
            ArrayList arraylist = (ArrayList)e;
            int count = arraylist.size();
            // c == 1 reports success. Any other value passes d to onFailed as given, even if it is
            // null.
            if(c == 1)
            {
                for(int i = 0; i < count; i++)
                    ((InitializationListener)arraylist.get(i)).onInitialized();

            } else
            {
                Throwable throwable = (Throwable)d;
                for(int j = 0; j < count; j++)
                    ((InitializationListener)arraylist.get(j)).onFailed(throwable);

            }
            return;

        case 0:
            int requestCode = c;
            ResultRegistry activityresultregistry = (i_2)d;
            Serializable serializable = (Serializable)((CompatWrapper)e).target;
            String key = (String)activityresultregistry.requestCodeToKey.get(requestCode);
            // A request code with no mapped key is dropped without any callback.
            if(key != null)
            {
                ResultRecord resultrecord = (ResultRecord)activityresultregistry.keyToRecord.get(key);
                if(resultrecord != null && resultrecord.callback != null)
                {
                    // The callback runs only if the key was still pending; otherwise the result is
                    // neither delivered nor stored.
                    if(activityresultregistry.pendingCallbacks.remove(key))
                        resultrecord.callback.onActivityResult(serializable);
                    return;
                }
                // With no live callback, the result is stored under its key, replacing any earlier
                // stored result.
                activityresultregistry.pendingResults.remove(key);
                activityresultregistry.storedResults.put(key, serializable);
            }
            return;

        case 1:
            int senderRequestCode = c;
            ResultRegistry activityresultregistry1 = (i_2)d;
            // Reports RESULT_CANCELED with the send exception attached as an extra, so the failure
            // goes through the same dispatch path as ordinary results.
            activityresultregistry1.dispatchResult(senderRequestCode, Activity.RESULT_CANCELED, (new Intent()).setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException)e));
            return;

        case 2:
            ((TextView)e).setTypeface((Typeface)d, c);
            return;

        case 3:
            ((BottomSheetBehavior)d).K((View)e, c, false);
            return;
        }
    }
}
