/*
 * Binds a row with a title and a subtitle text view under a LinearLayout root, plus a kind number
 * from the caller.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ItemRowBinding implements ViewBinding {

    public final int kind;
    public final LinearLayout root;
    public final TextView titleView;
    public final TextView subtitleView;

    public ItemRowBinding(LinearLayout linearLayout, TextView titleView, TextView subtitleView, int kind) {
        this.kind = kind;
        this.root = linearLayout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Override
    public View getRoot() {
        // Kinds 0 to 2, and the default for any other value, all return the same root, so kind has
        // no effect on getRoot.
        switch (this.kind) {
            case 0:
                return (LinearLayout) this.root;
            case 1:
                return (LinearLayout) this.root;
            case 2:
                return (LinearLayout) this.root;
            default:
                return (LinearLayout) this.root;
        }
    }
}
