/*
 * Holds a LinearLayout root, an inner LinearLayout row, three ImageViews and two TextViews. Two
 * constructors accept the same views in different orders. getRoot returns root for every variant,
 * so variant only labels the layout.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ThreeIconRowBinding implements ViewBinding {
    public final int variant;
    public final LinearLayout root;
    public final TextView firstText;
    public final TextView secondText;
    public final ImageView firstIcon;
    public final ImageView secondIcon;
    public final ImageView thirdIcon;
    public final LinearLayout row;

    /**
     * Fixes variant to 1 and takes the icons before row. maxText goes to firstText and emptyText
     * to secondText.
     */
    public ThreeIconRowBinding(LinearLayout root, ImageView icon1, ImageView icon2, ImageView icon3, LinearLayout row, TextView maxText, TextView emptyText) {
        this.variant = 1;
        this.root = root;
        this.firstIcon = icon1;
        this.secondIcon = icon2;
        this.thirdIcon = icon3;
        this.row = row;
        this.firstText = maxText;
        this.secondText = emptyText;
    }

    /**
     * Takes row before the icons, plus an explicit variant. Otherwise it stores the same fields as
     * the first constructor, so both paths give identical field contents for identical views. The
     * first constructor has no int parameter, which is why both overloads can coexist.
     */
    public ThreeIconRowBinding(LinearLayout root, LinearLayout row, ImageView icon1, ImageView icon2, ImageView icon3, TextView maxText, TextView emptyText, int variant) {
        this.variant = variant;
        this.root = root;
        this.row = row;
        this.firstIcon = icon1;
        this.secondIcon = icon2;
        this.thirdIcon = icon3;
        this.firstText = maxText;
        this.secondText = emptyText;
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
