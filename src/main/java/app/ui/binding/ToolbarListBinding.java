/*
 * Binds a LinearLayout root holding a top bar and a recycler view; each is kept in a final field,
 * and getRoot returns the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jalderel.ai.ui.widgets.topbar.AppTopBar;

public final class ToolbarListBinding implements ViewBinding {
    public final LinearLayout root;
    public final RecyclerView recyclerView;
    public final AppTopBar topBar;

    /**
     * The recycler view comes before the top bar in the parameters.
     */
    public ToolbarListBinding(LinearLayout root, RecyclerView recyclerView, AppTopBar topBar) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.topBar = topBar;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
