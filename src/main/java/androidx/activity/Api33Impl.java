/*
 * Static wrappers over platform calls introduced in API 33. They cover typed reads of
 * credential-service request, response and exception extras from an Intent, builders for
 * LineBreakConfig and EditorBoundsInfo, BoringLayout measurement and construction, and
 * registration of a back callback. Each method is a single call with no state of its own.
 */
package androidx.activity;

import android.content.Intent;
import android.graphics.text.LineBreakConfig;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.inputmethod.EditorBoundsInfo;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class Api33Impl
{

    /**
     * Each extra reader uses the typed getParcelableExtra. It returns null when the extra is
     * absent or is not an instance of class1, so callers must handle null.
     */
    public static Object A(Intent intent, Class class1)
    {
        return intent.getParcelableExtra("android.service.credentials.extra.GET_CREDENTIAL_EXCEPTION", class1);
    }

    public static Object B(Intent intent, Class class1)
    {
        return intent.getParcelableExtra("android.service.credentials.extra.CREATE_CREDENTIAL_REQUEST", class1);
    }

    public static Object C(Intent intent, Class class1)
    {
        return intent.getParcelableExtra("android.service.credentials.extra.GET_CREDENTIAL_REQUEST", class1);
    }

    public static Object D(Intent intent, Class class1)
    {
        return intent.getParcelableExtra("android.service.credentials.extra.BEGIN_GET_CREDENTIAL_REQUEST", class1);
    }

    public static LineBreakConfig.Builder a()
    {
        return new LineBreakConfig.Builder();
    }

    public static BoringLayout.Metrics d(CharSequence charsequence, TextPaint textpaint, TextDirectionHeuristic textdirectionheuristic)
    {
        // Passes true for useFallbackLineSpacing and null for reusable metrics. A fresh Metrics
        // object is returned when the text can be laid out as boring single-line text, and null
        // otherwise.
        return BoringLayout.isBoring(charsequence, textpaint, textdirectionheuristic, true, null);
    }

    public static BoringLayout e(CharSequence charsequence, TextPaint textpaint, int i, Layout.Alignment alignment, 
            float f, float f1, BoringLayout.Metrics metrics, boolean flag, boolean flag1, TextUtils.TruncateAt truncateat, 
            int j)
    {
        // Arguments are reordered for the platform constructor. flag is includePad, j is the
        // ellipsized width, and flag1 becomes the trailing useFallbackLineSpacing argument.
        return new BoringLayout(charsequence, textpaint, i, alignment, f, f1, metrics, flag, truncateat, j, flag1);
    }

    public static EditorBoundsInfo.Builder g()
    {
        return new EditorBoundsInfo.Builder();
    }

    /**
     * Unchecked cast that throws ClassCastException when obj is not an OnBackInvokedCallback.
     */
    public static OnBackInvokedCallback j(Object obj)
    {
        return (OnBackInvokedCallback)obj;
    }

    public static Object n(Intent intent, Class class1)
    {
        return intent.getParcelableExtra("android.service.credentials.extra.CREATE_CREDENTIAL_RESPONSE", class1);
    }

    /**
     * Changes the builder in place, so it must run before build() for the config to take effect.
     */
    public static void p(StaticLayout.Builder builder, LineBreakConfig linebreakconfig)
    {
        builder.setLineBreakConfig(linebreakconfig);
    }

    public static void s(OnBackInvokedDispatcher onbackinvokeddispatcher, OnBackInvokedCallback callback)
    {
        // PRIORITY_OVERLAY is above the default 0, so this callback is offered the back event
        // before default-priority callbacks.
        onbackinvokeddispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

    public static Object x(Intent intent, Class class1)
    {
        return intent.getParcelableExtra("android.service.credentials.extra.GET_CREDENTIAL_RESPONSE", class1);
    }

    public static Object y(Intent intent, Class class1)
    {
        return intent.getParcelableExtra("android.service.credentials.extra.BEGIN_GET_CREDENTIAL_RESPONSE", class1);
    }

    public static Object z(Intent intent, Class class1)
    {
        return intent.getParcelableExtra("android.service.credentials.extra.CREATE_CREDENTIAL_EXCEPTION", class1);
    }
}
