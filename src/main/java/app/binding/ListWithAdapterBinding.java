/*
 * Holds a LinearLayout root, a RecyclerView and two nested bindings for included sections. variant
 * is recorded per layout but is not used to choose the root.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.FourSlotBinding;
import androidx.viewbinding.ViewBinding;

import app.bridge.FastCreativeBriefSectionBinding;

public final class ListWithAdapterBinding implements ViewBinding {

  public final int variant;
  public final LinearLayout root;
  public final FourSlotBinding status;
  public final FastCreativeBriefSectionBinding brief;
  public final RecyclerView list;

  /**
   * Arguments come in the order root, brief, list, status, variant, which differs from the field
   * order. Every case in getRoot returns root, whatever variant is.
   */
  public ListWithAdapterBinding(LinearLayout root, FastCreativeBriefSectionBinding briefIncludeView, RecyclerView list, FourSlotBinding statusIncludeView, int variant) {
    this.variant = variant;
    this.root = root;
    this.brief = briefIncludeView;
    this.list = list;
    this.status = statusIncludeView;
  }

  @Override
  public View getRoot() {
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
