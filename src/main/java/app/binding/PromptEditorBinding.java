/*
 * Names the views of a prompt editing layout: an EditText input surrounded by TextViews for the
 * title, label, helper, error, count and similar texts, plus an icon and an overlay FrameLayout.
 * The single constructor stores each argument under the field of the same name, and getRoot
 * returns the root FrameLayout.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class PromptEditorBinding implements ViewBinding {

    public final FrameLayout root;
    public final ImageView icon;
    public final TextView title;
    public final TextView label;
    public final FrameLayout overlay;
    public final EditText input;
    public final TextView prefix;
    public final TextView helper;
    public final TextView suffix;
    public final TextView error;
    public final TextView note;
    public final TextView count;
    public final TextView header;
    public final TextView action;
    public final TextView footer;
    public final TextView caption;
    public final TextView badge;

    /**
     * Takes seventeen views in a fixed order that differs from the field list. Most are TextViews,
     * so swapping two of them still compiles; the caller's order must match this one.
     */
    public PromptEditorBinding(FrameLayout root, ImageView icon, TextView title, EditText input, TextView label, TextView helper, TextView error, TextView count, TextView prefix, TextView suffix, TextView action, FrameLayout overlay, TextView footer, TextView header, TextView note, TextView caption, TextView badge) {
        this.root = root;
        this.icon = icon;
        this.title = title;
        this.input = input;
        this.label = label;
        this.helper = helper;
        this.error = error;
        this.count = count;
        this.prefix = prefix;
        this.suffix = suffix;
        this.action = action;
        this.overlay = overlay;
        this.footer = footer;
        this.header = header;
        this.note = note;
        this.caption = caption;
        this.badge = badge;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
