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

import app.media.compat.CornerSize;
import app.media.compat.MediaCompat;
import app.media.compat.ShapeSet;
import app.media.compat.ShapeSpec;
import app.media.compat.SizeValue;

/**
 * One class for several layouts and a shape holder, chosen by kind: 0, 2 and 3 hold views, 1 holds
 * shape parts. In the view kinds field names do not match contents; cornerD holds a TextView, for
 * example.
 */
public final class MainScreenBinding implements ViewBinding {

    public final int kind;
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
     * Kind 1 with every field left null, so toShapeSet then gives a spec of nulls.
     */
    public MainScreenBinding(boolean flag) {
        this.kind = 1;
    }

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
     * Kind 1 with shape defaults: four ShapeSet parts, four corner sizes of 0 and four MediaCompat
     * edges.
     */
    public MainScreenBinding() {
        this.kind = 1;
        this.rootLayout = new ShapeSet();
        this.contentLayout = new ShapeSet();
        this.panelLayout = new ShapeSet();
        this.iconView = new ShapeSet();
        this.cornerA = new SizeValue(0.0f);
        this.cornerB = new SizeValue(0.0f);
        this.cornerC = new SizeValue(0.0f);
        this.cornerD = new SizeValue(0.0f);
        this.shapeA = new MediaCompat();
        this.shapeB = new MediaCompat();
        this.shapeC = new MediaCompat();
        this.shapeD = new MediaCompat();
    }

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
     * Reads the fields at call time and hands the same objects to the spec without copying. The
     * casts need shape-part types, so calling this on a view kind throws ClassCastException.
     */
    public ShapeSpec toShapeSet() {
        ShapeSpec shapeSpec = new ShapeSpec(0);
        shapeSpec.firstCorner = (android.support.v4.media.session.b_2) this.rootLayout;
        shapeSpec.secondCorner = (android.support.v4.media.session.b_2) this.contentLayout;
        shapeSpec.thirdCorner = (android.support.v4.media.session.b_2) this.panelLayout;
        shapeSpec.fourthCorner = (android.support.v4.media.session.b_2) this.iconView;
        shapeSpec.firstCornerSize = (CornerSize) this.cornerA;
        shapeSpec.secondCornerSize = (CornerSize) this.cornerB;
        shapeSpec.thirdCornerSize = (CornerSize) this.cornerC;
        shapeSpec.fourthCornerSize = (CornerSize) this.cornerD;
        shapeSpec.firstEdge = (MediaCompat) this.shapeA;
        shapeSpec.secondEdge = (MediaCompat) this.shapeB;
        shapeSpec.thirdEdge = (MediaCompat) this.shapeC;
        shapeSpec.fourthEdge = (MediaCompat) this.shapeD;
        return shapeSpec;
    }

    /**
     * Sets all four corners to one radius. Only specs built afterwards see it. On a view kind this
     * overwrites stored views.
     */
    public void setCornerRadius(float radius) {
        this.cornerA = new SizeValue(radius);
        this.cornerB = new SizeValue(radius);
        this.cornerC = new SizeValue(radius);
        this.cornerD = new SizeValue(radius);
    }

    @Override
    public View getRoot() {
        // Every branch casts rootLayout to ConstraintLayout. For kind 1 it holds a ShapeSet or
        // null instead of a view.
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
