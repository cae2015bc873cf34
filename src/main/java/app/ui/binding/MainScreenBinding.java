/*
 * Serves two roles through one set of twelve untyped slots. Kinds 0, 2 and 3 act as view bindings
 * with a ConstraintLayout root. Kind 1 holds shape parts, which toShapeSet turns into a Material
 * ShapeAppearanceModel. Each constructor fixes kind and decides what type lands in each slot, so
 * slot names do not describe their contents: cornerD holds a TextView in kinds 0, 2 and 3 but a
 * CornerSize in kind 1. toShapeSet and setCornerRadius expect kind 1 contents, while getRoot
 * expects a view binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.switchmaterial.SwitchMaterial;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class MainScreenBinding implements ViewBinding {

    /**
     * Set once per constructor: 0, 2 and 3 mark the three view layouts, and 1 marks shape parts.
     */
    public final int kind;
    /**
     * The slots are public and not final, so setCornerRadius, or any caller, can replace them
     * after construction.
     */
    public Object rootLayout;
    public Object contentLayout;
    public Object panelLayout;
    public Object iconView;
    public Object cornerA;
    public Object cornerB;
    public Object cornerC;
    public Object cornerD;
    public Object shapeA;
    public Object shapeB;
    public Object shapeC;
    public Object shapeD;

    /**
     * Sets kind 1 and leaves every slot null until something assigns it; the flag is not read.
     */
    public MainScreenBinding(boolean flag) {
        this.kind = 1;
    }

    /**
     * Kind 2 spreads its views over the slots out of positional order. For example, the third
     * argument goes to cornerD and the eighth, an EditText, to cornerC.
     */
    public MainScreenBinding(ConstraintLayout constraintLayout, FrameLayout frameLayout, TextView textView, LinearLayout linearLayout, TextView textView2, FrameLayout frameLayout2, FrameLayout frameLayout3, EditText editText, ImageView imageView, TextView textView3, TextView textView4, TextView textView5) {
        this.kind = 2;
        this.rootLayout = constraintLayout;
        this.panelLayout = frameLayout;
        this.cornerD = textView;
        this.contentLayout = linearLayout;
        this.shapeA = textView2;
        this.cornerA = frameLayout2;
        this.cornerB = frameLayout3;
        this.cornerC = editText;
        this.iconView = imageView;
        this.shapeB = textView3;
        this.shapeC = textView4;
        this.shapeD = textView5;
    }

    /**
     * Kind 1 with shape defaults: four rounded corner treatments, four corner sizes of 0 and four
     * plain edges.
     */
    public MainScreenBinding() {
        this.kind = 1;
        this.rootLayout = new RoundedCornerTreatment();
        this.contentLayout = new RoundedCornerTreatment();
        this.panelLayout = new RoundedCornerTreatment();
        this.iconView = new RoundedCornerTreatment();
        this.cornerA = new AbsoluteCornerSize(0.0f);
        this.cornerB = new AbsoluteCornerSize(0.0f);
        this.cornerC = new AbsoluteCornerSize(0.0f);
        this.cornerD = new AbsoluteCornerSize(0.0f);
        this.shapeA = new EdgeTreatment();
        this.shapeB = new EdgeTreatment();
        this.shapeC = new EdgeTreatment();
        this.shapeD = new EdgeTreatment();
    }

    /**
     * Kind 3 stores the progress bar and the two recycler views in cornerA, cornerB and cornerC,
     * and the horizontal scroll view in shapeD.
     */
    public MainScreenBinding(ConstraintLayout constraintLayout, LinearLayout linearLayout, EditText editText, ProgressBar progressBar, RecyclerView recyclerView, RecyclerView recyclerView2, FrameLayout frameLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, HorizontalScrollView horizontalScrollView, TextView textView, TextView textView2) {
        this.kind = 3;
        this.rootLayout = constraintLayout;
        this.contentLayout = linearLayout;
        this.iconView = editText;
        this.cornerA = progressBar;
        this.cornerB = recyclerView;
        this.cornerC = recyclerView2;
        this.shapeB = frameLayout;
        this.panelLayout = linearLayout2;
        this.shapeC = linearLayout3;
        this.shapeD = horizontalScrollView;
        this.cornerD = textView;
        this.shapeA = textView2;
    }

    /**
     * Kind 0 fills the slots in their declaration order, so the last argument, the ViewPager2,
     * ends up in shapeD.
     */
    public MainScreenBinding(ConstraintLayout constraintLayout, LinearLayout linearLayout, LinearLayout linearLayout2, ImageView imageView, ImageView imageView2, SwitchMaterial switchMaterial, View view, TextView textView, TextView textView2, TextView textView3, TextView textView4, ViewPager2 viewPager2) {
        this.kind = 0;
        this.rootLayout = constraintLayout;
        this.contentLayout = linearLayout;
        this.panelLayout = linearLayout2;
        this.iconView = imageView;
        this.cornerA = imageView2;
        this.cornerB = switchMaterial;
        this.cornerC = view;
        this.cornerD = textView;
        this.shapeA = textView2;
        this.shapeB = textView3;
        this.shapeC = textView4;
        this.shapeD = viewPager2;
    }

    /**
     * Maps the first four slots to corner treatments clockwise from top left, and cornerA to
     * cornerD to the matching corner sizes. shapeA to shapeD become the top, right, bottom and
     * left edges. Every slot is cast, so calling this on a view kind throws ClassCastException.
     * With the no-argument defaults plus setCornerRadius(8f), the result has four rounded corners
     * of radius 8 and plain edges.
     */
    public ShapeAppearanceModel toShapeSet() {
        return ShapeAppearanceModel.builder()
                .setTopLeftCorner((CornerTreatment) this.rootLayout)
                .setTopRightCorner((CornerTreatment) this.contentLayout)
                .setBottomRightCorner((CornerTreatment) this.panelLayout)
                .setBottomLeftCorner((CornerTreatment) this.iconView)
                .setTopLeftCornerSize((CornerSize) this.cornerA)
                .setTopRightCornerSize((CornerSize) this.cornerB)
                .setBottomRightCornerSize((CornerSize) this.cornerC)
                .setBottomLeftCornerSize((CornerSize) this.cornerD)
                .setTopEdge((EdgeTreatment) this.shapeA)
                .setRightEdge((EdgeTreatment) this.shapeB)
                .setBottomEdge((EdgeTreatment) this.shapeC)
                .setLeftEdge((EdgeTreatment) this.shapeD)
                .build();
    }

    /**
     * Replaces only the four size slots, each with a new AbsoluteCornerSize of the same radius;
     * the treatments and edges keep their values. kind is not checked, so on a view kind this
     * overwrites the views held in cornerA to cornerD.
     */
    public void setCornerRadius(float radius) {
        this.cornerA = new AbsoluteCornerSize(radius);
        this.cornerB = new AbsoluteCornerSize(radius);
        this.cornerC = new AbsoluteCornerSize(radius);
        this.cornerD = new AbsoluteCornerSize(radius);
    }

    @Override
    public View getRoot() {
        // Every branch casts rootLayout to ConstraintLayout. The cast holds for kinds 0, 2 and 3,
        // whose constructors store a ConstraintLayout there.
        switch (this.kind) {
            case 0:
                return (ConstraintLayout) this.rootLayout;
            case 2:
                return (ConstraintLayout) this.rootLayout;
            default:
                return (ConstraintLayout) this.rootLayout;
        }
    }
}
