/*
 * Wraps the views of one inflated layout behind the ViewBinding interface, with a variant number
 * telling which layout they came from. The five slots are untyped, so each accessor and getRoot
 * casts a slot to the view type that variant's layout puts there. Calling an accessor meant for
 * another variant throws ClassCastException at the cast. bind builds only variant 9, from a
 * LinearLayout root that holds three bars and a step label.
 */
package app.track;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalderel.ai.R;
import com.google.android.material.card.MaterialCardView;

/**
 * A view binding (variants 1 to 9); the timed subtitle track (variant 0) and renderer factory roles
 * are in SubtitleTrackLibrary. Fields are typed Object because what they hold depends on the
 * layout.
 */
public final class SubtitleTrack implements ViewBinding {

    public final int variant;
    /**
     * Root view of the wrapped layout; getRoot picks its cast by variant.
     */
    public final Object kind;
    public final Object times;
    public final Object spans;
    public final Object executorRef;
    public final Object renderers;

    /**
     * Stores the arguments in order: root first, then times, spans, executorRef and renderers.
     * Neither the types nor the variant are checked here, so a mismatch shows up later at a cast.
     */
    public SubtitleTrack(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int variant) {
        this.variant = variant;
        kind = obj;
        times = obj2;
        spans = obj3;
        executorRef = obj4;
        renderers = obj5;
    }

    /**
     * Looks up children in the order bar1, bar2, bar3, tvStepLabel and sets missingId before each
     * lookup, so the exception names the first absent ID. The root is cast to LinearLayout only
     * after the three bars are found; a different root type throws ClassCastException instead.
     */
    public static SubtitleTrack bind(View view) {
        int missingId = R.id.bar1;
        View bar1 = ViewBindings.findChildViewById(view, R.id.bar1);
        if (bar1 != null) {
            missingId = R.id.bar2;
            View bar2 = ViewBindings.findChildViewById(view, R.id.bar2);
            if (bar2 != null) {
                missingId = R.id.bar3;
                View bar3 = ViewBindings.findChildViewById(view, R.id.bar3);
                if (bar3 != null) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    missingId = R.id.tvStepLabel;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.tvStepLabel);
                    if (textView != null) {
                        return new SubtitleTrack(linearLayout, bar1, bar2, bar3, textView, 9);
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric ID into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    // The style-framework stage (variant 4) reads its texts under their section names.
    public TextView getTvArtisticFramework() { return (TextView) times; }
    public TextView getTvFidelitySummary() { return (TextView) spans; }
    public TextView getTvStyleBlock() { return (TextView) executorRef; }
    public TextView getTvPromptPrefix() { return (TextView) renderers; }

    // The step footer (variant 9, from bind): the three step bars and the step label.
    public View getBarTimes() { return (View) times; }
    public View getBarSpans() { return (View) spans; }
    public View getBarExecutorRef() { return (View) executorRef; }
    public TextView getTvComposing() { return (TextView) renderers; }

    // The root view type depends on which layout this instance wraps
    @Override
    public final View getRoot() {
        // Variants 1, 3 and 5 cast to FrameLayout, 4 to NestedScrollView, 6, 7 and 9 to
        // LinearLayout, and 8 to ConstraintLayout. Any other value, including 0 and 2, falls to
        // MaterialCardView.
        switch (variant) {
            case 1:
                return (FrameLayout) kind;
            case 3:
                return (FrameLayout) kind;
            case 4:
                return (NestedScrollView) kind;
            case 5:
                return (FrameLayout) kind;
            case 6:
                return (LinearLayout) kind;
            case 7:
                return (LinearLayout) kind;
            case 8:
                return (ConstraintLayout) kind;
            case 9:
                return (LinearLayout) kind;
            default:
                return (MaterialCardView) kind;
        }
    }

}
