/*
 * Holds references to the views of an editor screen rooted in a FrameLayout. These are eleven
 * frame layouts besides the root, three sections, three badges and an icon, an action button, a
 * scroll view, a progress bar and many text views. No lookup happens here: the constructor stores
 * each of its forty arguments in a final field, and getRoot hands back the root frame.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class EditorBinding implements ViewBinding {
    public final ImageView badgeOne;
    public final ImageView badgeThree;
    public final ImageView badgeTwo;
    public final LinearLayout bodyLayout;
    public final FrameLayout frameA;
    public final FrameLayout frameB;
    public final FrameLayout frameC;
    public final FrameLayout frameD;
    public final FrameLayout frameE;
    public final FrameLayout frameFive;
    public final FrameLayout frameFour;
    public final FrameLayout frameOne;
    public final FrameLayout frameSix;
    public final FrameLayout frameThree;
    public final FrameLayout frameTwo;
    public final ImageView iconView;
    public final MaterialButton actionButton;
    public final TextView captionView;
    public final TextView counterView;
    public final TextView hintView;
    public final TextView labelView;
    public final LinearLayout listLayout;
    public final LinearLayout sectionOne;
    public final LinearLayout sectionThree;
    public final LinearLayout sectionTwo;
    public final ScrollView scrollView;
    public final TextView textEight;
    public final TextView textFive;
    public final TextView textFour;
    public final TextView textNine;
    public final TextView textOne;
    public final TextView textSeven;
    public final TextView textSix;
    public final TextView textTen;
    public final TextView textThree;
    public final TextView textTwo;
    public final TextView titleView;
    /**
     * Root frame returned by getRoot; it is the first constructor argument.
     */
    public final FrameLayout root;
    public final ProgressBar progressBar;
    public final TextView valueView;

    /**
     * The forty arguments come in a different order from the field declarations, so frames and
     * texts are interleaved. frameA to frameD follow root, frameE follows titleView, and frameOne
     * and frameTwo follow the three sections. frameThree comes after scrollView, and frameFour to
     * frameSix come just before textOne to textTen. Many neighbouring parameters share a type, so
     * a swapped pair compiles and binds the wrong view.
     */
    public EditorBinding(FrameLayout root, FrameLayout frameA, FrameLayout frameB, FrameLayout frameC, FrameLayout frameD, TextView titleView, FrameLayout frameE, MaterialButton actionButton, ImageView iconView, TextView labelView, LinearLayout sectionOne, LinearLayout sectionTwo, LinearLayout sectionThree, FrameLayout frameOne, FrameLayout frameTwo, TextView captionView, TextView hintView, LinearLayout bodyLayout, ImageView badgeOne, ImageView badgeTwo, ImageView badgeThree, TextView valueView, TextView counterView, ScrollView scrollView, FrameLayout frameThree, LinearLayout listLayout, ProgressBar progressBar, FrameLayout frameFour, FrameLayout frameFive, FrameLayout frameSix, TextView textOne, TextView textTwo, TextView textThree, TextView textFour, TextView textFive, TextView textSix, TextView textSeven, TextView textEight, TextView textNine, TextView textTen) {
        this.root = root;
        this.frameA = frameA;
        this.frameB = frameB;
        this.frameC = frameC;
        this.frameD = frameD;
        this.titleView = titleView;
        this.frameE = frameE;
        this.actionButton = actionButton;
        this.iconView = iconView;
        this.labelView = labelView;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.sectionThree = sectionThree;
        this.frameOne = frameOne;
        this.frameTwo = frameTwo;
        this.captionView = captionView;
        this.hintView = hintView;
        this.bodyLayout = bodyLayout;
        this.badgeOne = badgeOne;
        this.badgeTwo = badgeTwo;
        this.badgeThree = badgeThree;
        this.valueView = valueView;
        this.counterView = counterView;
        this.scrollView = scrollView;
        this.frameThree = frameThree;
        this.listLayout = listLayout;
        this.progressBar = progressBar;
        this.frameFour = frameFour;
        this.frameFive = frameFive;
        this.frameSix = frameSix;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
        this.textSix = textSix;
        this.textSeven = textSeven;
        this.textEight = textEight;
        this.textNine = textNine;
        this.textTen = textTen;
    }

    @Override
    public final View getRoot() {
        return root;
    }
}
