/*
 * Holds the views of a list screen rooted in a LinearLayout: a top bar, a recycler view, a spinner
 * widget, a content box and six text views. The constructor copies each argument into a final
 * field as given, and getRoot returns the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jalderel.ai.ui.widgets.state.IosSpinnerView;
import com.jalderel.ai.ui.widgets.topbar.AppTopBar;

public final class ListScreenBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView actionView;
    public final LinearLayout contentBox;
    public final TextView footerView;
    public final TextView hintView;
    public final TextView labelView;
    public final RecyclerView recyclerView;
    public final IosSpinnerView spinner;
    public final TextView subtitleView;
    public final AppTopBar topBar;
    public final TextView titleView;

    /**
     * Text views do not come as one group. Title, subtitle, action and footer come first, and
     * label and hint come last, after the top bar. Same-typed neighbours compile if swapped, so
     * follow this parameter list exactly.
     */
    public ListScreenBinding(LinearLayout root, TextView titleView, TextView subtitleView, TextView actionView, TextView footerView, LinearLayout contentBox, IosSpinnerView spinner, RecyclerView recyclerView, AppTopBar topBar, TextView labelView, TextView hintView) {
        this.root = root;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.actionView = actionView;
        this.footerView = footerView;
        this.contentBox = contentBox;
        this.spinner = spinner;
        this.recyclerView = recyclerView;
        this.topBar = topBar;
        this.labelView = labelView;
        this.hintView = hintView;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
