/*
 * Holds the views of one of two layouts under a single type, so screens reach them through shared
 * field names whichever layout was inflated. Each constructor stores its views and fixes variant,
 * and getRoot reads variant to pick the root. Several fields are typed View or Object because the
 * two layouts put a different kind of view, or a nested binding, in the same slot. Callers must
 * cast such a field to the type their variant stored.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.ui.binding.CardBinding;

public final class ChipSectionBinding implements ViewBinding {

    // Which layout this binding was built for; decides the root view.
    public final int variant;
    /**
     * A ConstraintLayout in variant 0, where it is also the root. In variant 1 it is a
     * CardBinding, so readers must cast according to variant.
     */
    public final Object content;
    public final FrameLayout frame;
    public final TextView title;
    /**
     * A TextView in variant 0 and a RecyclerView in variant 1.
     */
    public final View list;
    public final FrameLayout actions;
    public final FrameLayout badgeFrame;
    public final TextView primary;
    /**
     * An ImageView in variant 0 and a LinearLayout in variant 1.
     */
    public final View icon;
    public final TextView secondary;
    public final TextView quaternary;
    public final FrameLayout extraFrame;
    /**
     * A TextView in variant 0 and a TrackPanelBinding in variant 1. workspace likewise holds a
     * TextView or a CreateWorkspaceBinding.
     */
    public final Object panel;
    public final Object workspace;
    /**
     * A ProgressBar in variant 0 and a LinearLayout in variant 1. input likewise switches from
     * EditText to LinearLayout.
     */
    public final View progress;
    public final LinearLayout leftGroup;
    public final ImageView leadIcon;
    public final LinearLayout rightGroup;
    public final TextView tertiary;
    public final View input;
    public final ImageView trailIcon;

    /**
     * Builds variant 0. Each argument goes to the field of the same name, and content becomes the
     * root. The parameter order differs from the field declarations, so callers must pass views by
     * position as listed here.
     */
    public ChipSectionBinding(ConstraintLayout content, TextView title, FrameLayout frame, TextView primary, TextView secondary, TextView tertiary, TextView quaternary, TextView panel, ProgressBar progress, FrameLayout actions, TextView workspace, LinearLayout leftGroup, ImageView leadIcon, LinearLayout rightGroup, TextView list, EditText input, ImageView trailIcon, ImageView icon, FrameLayout badgeFrame, FrameLayout extraFrame) {
        this.variant = 0;
        this.content = content;
        this.title = title;
        this.frame = frame;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.panel = panel;
        this.progress = progress;
        this.actions = actions;
        this.workspace = workspace;
        this.leftGroup = leftGroup;
        this.leadIcon = leadIcon;
        this.rightGroup = rightGroup;
        this.list = list;
        this.input = input;
        this.trailIcon = trailIcon;
        this.icon = icon;
        this.badgeFrame = badgeFrame;
        this.extraFrame = extraFrame;
    }

    /**
     * Builds variant 1, whose root is frame. Here content, panel and workspace receive nested
     * bindings rather than plain views.
     */
    public ChipSectionBinding(FrameLayout frame, TextView title, FrameLayout actions, LinearLayout leftGroup, LinearLayout rightGroup, CardBinding content, ImageView leadIcon, ImageView trailIcon, FrameLayout badgeFrame, TrackPanelBinding panel, CreateWorkspaceBinding workspace, RecyclerView list, LinearLayout progress, LinearLayout icon, TextView primary, TextView secondary, TextView tertiary, TextView quaternary, FrameLayout extraFrame, LinearLayout input) {
        this.variant = 1;
        this.frame = frame;
        this.title = title;
        this.actions = actions;
        this.leftGroup = leftGroup;
        this.rightGroup = rightGroup;
        this.content = content;
        this.leadIcon = leadIcon;
        this.trailIcon = trailIcon;
        this.badgeFrame = badgeFrame;
        this.panel = panel;
        this.workspace = workspace;
        this.list = list;
        this.progress = progress;
        this.icon = icon;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.extraFrame = extraFrame;
        this.input = input;
    }

    @Override
    public View getRoot() {
        // Any variant other than 0 falls to frame. The cast in case 0 holds because only the first
        // constructor sets variant 0, and it always stores a ConstraintLayout in content.
        switch (variant) {
            case 0:
                return (ConstraintLayout) content;
            default:
                return frame;
        }
    }
}
