/*
 * Holds a LinearLayout root and four TextViews for a layout used under several variant numbers.
 * getRoot returns the same root for every variant, so variant only records which layout built the
 * binding.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class FourTextBinding implements ViewBinding {

    public final int variant;
    public final LinearLayout root;
    public final TextView firstText;
    public final TextView secondText;
    public final TextView fourthText;
    public final TextView thirdText;

    /**
     * Parameter names differ from the fields: durationText goes to secondText, subtitleText to
     * fourthText and errorText to thirdText. This means the fourth argument lands in fourthText
     * and the fifth in thirdText.
     */
    public FourTextBinding(LinearLayout root, TextView titleText, TextView durationText, TextView subtitleText, TextView errorText, int variant) {
        this.variant = variant;
        this.root = root;
        this.firstText = titleText;
        this.secondText = durationText;
        this.fourthText = subtitleText;
        this.thirdText = errorText;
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
