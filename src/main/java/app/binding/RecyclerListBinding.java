/*
 * Holds a FrameLayout root, two TextViews, an ImageView and a RecyclerView. It adds getters that
 * give variant 1 screens role names for the same fields. The getters only return fields and change
 * nothing.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class RecyclerListBinding implements ViewBinding {

  public final int variant;
  public final FrameLayout root;
  public final TextView title;
  public final ImageView icon;
  public final TextView subtitle;
  public final RecyclerView list;

  /**
   * After root, the argument order matches the field list. variant comes from the caller and does
   * not affect getRoot.
   */
  public RecyclerListBinding(FrameLayout root,TextView title,ImageView icon
  ,TextView subtitle,RecyclerView list,int variant) {
    this.variant = variant;
    this.root = root;
    this.title=title;
    this.icon=icon;
    this.subtitle=subtitle;
    this.list=list;
  }

  // Variant 1 (photo karaoke scene dialog): cancel, close and continue buttons, the scene grid.
  public TextView getCancelButton() { return title; }
  public ImageView getCloseButton() { return icon; }
  /**
   * getCancelButton returns title and getContinueButton returns subtitle. Both are TextViews, so
   * swapping them at construction still compiles but exchanges the two buttons.
   */
  public TextView getContinueButton() { return subtitle; }
  public RecyclerView getRvScenes() { return list; }

  @Override
  public View getRoot() {
    switch (variant) {
      case 0:
        return root;
      default:
        return root;
    }
  }
}
