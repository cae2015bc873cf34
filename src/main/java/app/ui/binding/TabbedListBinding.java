/*
 * Holds the views of a tabbed list screen rooted in a LinearLayout: a top bar, a TabLayout, a
 * recycler view, a progress bar, two Material buttons and five text views. The constructor copies
 * each argument into a final field, and getRoot returns the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jalderel.ai.ui.widgets.topbar.AppTopBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public final class TabbedListBinding implements ViewBinding {
    public final MaterialButton actionButton;
    public final LinearLayout root;
    public final MaterialButton primaryButton;
    public final TextView countView;
    public final TextView emptyView;
    public final TextView labelView;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final TextView statusView;
    public final TabLayout tabLayout;
    public final TextView titleView;
    public final AppTopBar topBar;

    /**
     * The buttons, progress bar, recycler, tabs and top bar come before the five text views.
     * actionButton and primaryButton share a type, as do title, label, empty, count and status. A
     * swap among either group compiles but binds the wrong view, so keep to this order.
     */
    public TabbedListBinding(LinearLayout root, MaterialButton actionButton, MaterialButton primaryButton, ProgressBar progressBar, RecyclerView recyclerView, TabLayout tabLayout, AppTopBar topBar, TextView titleView, TextView labelView, TextView emptyView, TextView countView, TextView statusView) {
        this.root = root;
        this.actionButton = actionButton;
        this.primaryButton = primaryButton;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.tabLayout = tabLayout;
        this.topBar = topBar;
        this.titleView = titleView;
        this.labelView = labelView;
        this.emptyView = emptyView;
        this.countView = countView;
        this.statusView = statusView;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
