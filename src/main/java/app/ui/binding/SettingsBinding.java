/*
 * Holds the views of a settings screen rooted in a LinearLayout: a top bar, seven row layouts and
 * a version text view. The constructor stores each argument in a final field, and getRoot returns
 * the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.jalderel.ai.ui.widgets.topbar.AppTopBar;

public final class SettingsBinding implements ViewBinding {
    public final LinearLayout root;
    public final LinearLayout rowFive;
    public final LinearLayout rowFour;
    public final LinearLayout rowOne;
    public final LinearLayout rowSeven;
    public final LinearLayout rowSix;
    public final LinearLayout rowThree;
    public final LinearLayout rowTwo;
    public final AppTopBar topBar;
    public final TextView versionView;

    /**
     * The seven rows are all LinearLayout and sit next to each other in the parameter list. A
     * swapped pair compiles unnoticed, so pass them in order from one to seven, before the top bar
     * and the version view.
     */
    public SettingsBinding(LinearLayout root, LinearLayout rowOne, LinearLayout rowTwo, LinearLayout rowThree, LinearLayout rowFour, LinearLayout rowFive, LinearLayout rowSix, LinearLayout rowSeven, AppTopBar topBar, TextView versionView) {
        this.root = root;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.rowFive = rowFive;
        this.rowSix = rowSix;
        this.rowSeven = rowSeven;
        this.topBar = topBar;
        this.versionView = versionView;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
