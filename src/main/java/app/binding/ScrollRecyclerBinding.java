/*
 * Pairs a NestedScrollView root with a RecyclerView. variant only records which layout built the
 * binding.
 */
package app.binding;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ScrollRecyclerBinding implements ViewBinding {

    public final int variant;
    public final NestedScrollView root;
    public final RecyclerView list;

    public ScrollRecyclerBinding(NestedScrollView root, RecyclerView list, int variant) {
        this.variant = variant;
        this.root = root;
        this.list = list;
    }

    @Override
    public View getRoot() {
        // All three cases return root, so any int is accepted, including values other than 0 and
        // 1.
        switch (variant) {
            case 0:
                return root;
            case 1:
                return root;
            default:
                return root;
        }
    }
}
