/*
 * Holds direct references to the views of a detail screen rooted in a NestedScrollView: a title,
 * an info layout, a divider, four row layouts and ten labels. The constructor only copies its
 * arguments into final fields, so callers must pass the views in parameter order. Swapping two
 * arguments of the same type, such as two labels, compiles but binds the wrong view. getRoot
 * returns the scroll view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class DetailBinding implements ViewBinding {
    public final View divider;
    public final LinearLayout infoLayout;
    public final TextView labelEight;
    public final TextView labelFive;
    public final TextView labelFour;
    public final TextView labelNine;
    public final TextView labelOne;
    public final TextView labelSeven;
    public final TextView labelSix;
    public final TextView labelTen;
    public final TextView labelThree;
    public final TextView labelTwo;
    public final LinearLayout rowFour;
    public final LinearLayout rowOne;
    public final LinearLayout rowThree;
    public final LinearLayout rowTwo;
    public final NestedScrollView root;
    public final TextView titleView;

    /**
     * Parameter order differs from field order. The fields are declared alphabetically, while the
     * arguments run root, title, info layout, divider, rows one to four, then labels one to ten.
     */
    public DetailBinding(NestedScrollView root, TextView titleView, LinearLayout infoLayout, View divider, LinearLayout rowOne, LinearLayout rowTwo, LinearLayout rowThree, LinearLayout rowFour, TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour, TextView labelFive, TextView labelSix, TextView labelSeven, TextView labelEight, TextView labelNine, TextView labelTen) {
        this.root = root;
        this.titleView = titleView;
        this.infoLayout = infoLayout;
        this.divider = divider;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.labelSeven = labelSeven;
        this.labelEight = labelEight;
        this.labelNine = labelNine;
        this.labelTen = labelTen;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
