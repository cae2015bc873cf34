/*
 * Holds a NestedScrollView root, a RecyclerView and a title TextView, with the variant supplied by
 * the caller.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ScrollRecyclerTextBinding implements ViewBinding {

  public final int variant;
  public final NestedScrollView root;
  public final RecyclerView list;
  public final TextView title;

  public ScrollRecyclerTextBinding(NestedScrollView root, RecyclerView list, TextView title, int variant) {
    this.variant = variant;
    this.root = root;
    this.list = list;
    this.title = title;
  }

  @Override
  public View getRoot() {
    // Every variant, including values not listed, returns the same NestedScrollView root.
    switch (variant) {
      case 0:
        return root;
      default:
        return root;
    }
  }
}
