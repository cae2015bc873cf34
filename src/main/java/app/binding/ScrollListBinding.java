/*
 * Holds a NestedScrollView root with three LinearLayout sections and three TextViews. It exposes
 * them again through getters named for sections of the analysis-stage screens. Every getter
 * returns a field unchanged, so a getter and its field always refer to the same view.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class ScrollListBinding implements ViewBinding {

  public final int variant;
  public final NestedScrollView root;
  public final TextView titleText;
  public final LinearLayout headerLayout;
  public final TextView subtitleText;
  public final LinearLayout bodyLayout;
  public final LinearLayout footerLayout;
  public final TextView hintText;

  /**
   * Layouts come first, then texts, then variant; this order differs from the field declarations.
   */
  public ScrollListBinding(NestedScrollView root, LinearLayout headerLayout, LinearLayout bodyLayout
          ,LinearLayout footerLayout,TextView titleText,TextView subtitleText,TextView hintText,int variant) {
    this.variant = variant;
    this.root = root;
    this.headerLayout=headerLayout;
    this.bodyLayout=bodyLayout;
    this.footerLayout=footerLayout;
    this.titleText=titleText;
    this.subtitleText=subtitleText;
    this.hintText=hintText;
  }

  // The analysis stage screens (variants 0 and 1) read the views under their section names.
  public LinearLayout getCardIntent() { return headerLayout; }
  public LinearLayout getCardRisk() { return bodyLayout; }
  public LinearLayout getPointsContainer() { return footerLayout; }
  /**
   * The name mapping is not positional. getTvDetail returns titleText, getTvSummary returns
   * subtitleText, and getTvSubtitle returns hintText.
   */
  public TextView getTvDetail() { return titleText; }
  public TextView getTvSummary() { return subtitleText; }
  public TextView getTvSubtitle() { return hintText; }

  @Override
  public View getRoot() {
    // Both branches return root, so variant does not change the root.
    switch (variant) {
      case 0:
        return root;
      default:
        return root;
    }
  }
}
