/*
 * Binds a layout with a LinearLayout root and tags it with a kind number supplied by the caller;
 * getRoot gives back that root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class CardBinding implements ViewBinding {
    public final int kind;
    public final LinearLayout root;

    public CardBinding(LinearLayout linearLayout, int kind) {
        this.kind = kind;
        this.root = linearLayout;
    }

    public CardBinding(LinearLayout linearLayout, View view, TextView textView, int kind) {
        this.kind = kind;
        this.root = linearLayout;
    }

    @Override
    public final View getRoot() {
        int variant = this.kind;
        LinearLayout linearLayout = this.root;
        // Each case, and the default for any kind outside 0 to 4, returns the same LinearLayout,
        // so kind never changes the result.
        switch (variant) {
            case 0:
                return linearLayout;
            case 1:
                return linearLayout;
            case 2:
                return linearLayout;
            case 3:
                return linearLayout;
            case 4:
                return linearLayout;
            default:
                return linearLayout;
        }
    }
}
