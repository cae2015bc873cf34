/*
 * Wraps three layouts in one type. Each constructor stores its views in the same thirteen fields
 * and fixes variant, which getRoot uses to return body for variants 0 and 1 and frame otherwise.
 * Fields typed View or ViewGroup take a different kind of view per layout; body, for example, is a
 * ConstraintLayout, a NestedScrollView or a MaterialButton. The getters re-expose variant 1 views
 * under the names its screen uses, casting fields to their variant 1 types. As a result, some of
 * the getters throw ClassCastException on the other variants.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class WorkspaceBinding implements ViewBinding {

    // Which layout this binding was built for; decides the root view.
    public final int variant;
    /**
     * Is the root in variants 0 and 1, as a ConstraintLayout or a NestedScrollView. In variant 2
     * it is a MaterialButton that is not the root.
     */
    public final View body;
    public final FrameLayout frame;
    public final TextView titleText;
    public final View footer;
    public final TextView subtitleText;
    public final LinearLayout details;
    /**
     * A FrameLayout in variant 0 and a LinearLayout in variants 1 and 2, so getComposingOverlay's
     * cast holds only for variants 1 and 2.
     */
    public final ViewGroup actions;
    public final View leadView;
    public final View trailView;
    public final View inputView;
    public final View middleView;
    public final View statusView;
    /**
     * A TextView in variants 0 and 2 and a PlayerView in variant 1.
     */
    public final View hintView;

    /**
     * Variant 0 is rooted at body. Its footer and actions are FrameLayouts, and inputView is an
     * EditText.
     */
    public WorkspaceBinding(
            ConstraintLayout body,
            FrameLayout frame,
            LinearLayout details, TextView titleText, TextView subtitleText, FrameLayout footer,
            FrameLayout actions, ImageView leadView, ImageView trailView, EditText inputView,
            ImageView middleView, TextView statusView, TextView hintView) {
        this.variant = 0;
        this.body = body;
        this.frame = frame;
        this.details = details;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.footer = footer;
        this.actions = actions;
        this.leadView = leadView;
        this.trailView = trailView;
        this.inputView = inputView;
        this.middleView = middleView;
        this.statusView = statusView;
        this.hintView = hintView;
    }

    /**
     * Variant 1 is rooted at body as a NestedScrollView. hintView receives the PlayerView and
     * inputView a plain View.
     */
    public WorkspaceBinding(
            NestedScrollView body, TextView titleText, LinearLayout details, ImageView leadView, ImageView trailView,
            ImageView middleView, FrameLayout frame, LinearLayout actions, ImageView statusView, FrameLayout footer,
            PlayerView hintView, View inputView, TextView subtitleText) {
        this.variant = 1;
        this.body = body;
        this.titleText = titleText;
        this.details = details;
        this.leadView = leadView;
        this.trailView = trailView;
        this.middleView = middleView;
        this.frame = frame;
        this.actions = actions;
        this.statusView = statusView;
        this.footer = footer;
        this.hintView = hintView;
        this.inputView = inputView;
        this.subtitleText = subtitleText;
    }

    /**
     * Variant 2 is rooted at frame. Here body and footer are MaterialButtons and leadView is a
     * ProgressBar.
     */
    public WorkspaceBinding(
            FrameLayout frame,
            TextView titleText,
            TextView subtitleText,
            MaterialButton body,
            MaterialButton footer,
            LinearLayout details,
            LinearLayout actions,
            TextView statusView,
            ProgressBar leadView,
            TextView hintView,
            TextView trailView,
            TextView middleView,
            LinearLayout inputView) {
        this.variant = 2;
        this.frame = frame;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.body = body;
        this.footer = footer;
        this.details = details;
        this.actions = actions;
        this.statusView = statusView;
        this.leadView = leadView;
        this.hintView = hintView;
        this.trailView = trailView;
        this.middleView = middleView;
        this.inputView = inputView;
    }

    // Variant 1 (FinalVideoFragment's final stage) names of the fields.
    public PlayerView getPlayerView() { return (PlayerView) hintView; }
    /**
     * footer is a FrameLayout in variants 0 and 1 but a MaterialButton in variant 2, where this
     * cast throws.
     */
    public FrameLayout getPlayOverlay() { return (FrameLayout) footer; }
    /**
     * middleView is an ImageView in variants 0 and 1 but a TextView in variant 2, where this cast
     * throws; getBtnMute has the same split for trailView.
     */
    public ImageView getBtnPlay() { return (ImageView) middleView; }
    public ImageView getBtnMute() { return (ImageView) trailView; }
    public LinearLayout getComposingOverlay() { return (LinearLayout) actions; }
    public ImageView getBtnMaximize() { return (ImageView) leadView; }
    public LinearLayout getBtnEdit() { return details; }
    public FrameLayout getBtnShare() { return frame; }
    public TextView getBtnDownload() { return titleText; }
    /**
     * statusView is an ImageView only in variant 1; it is a TextView in variants 0 and 2.
     */
    public ImageView getIvCoverThumb() { return (ImageView) statusView; }
    /**
     * Not cast, so it returns whatever inputView holds: an EditText, a View or a LinearLayout
     * depending on the variant.
     */
    public View getProgressFill() { return inputView; }
    public TextView getTvTime() { return subtitleText; }

    @Override
    public View getRoot() {
        // Each case casts body back to the type its constructor stored. A binding from the third
        // constructor, or any other variant value, returns frame.
        switch (variant) {
            case 0:
                return (ConstraintLayout) body;
            case 1:
                return (NestedScrollView) body;
            default:
                return frame;
        }
    }
}
