/*
 * Holds the pricing detail screen's views: the back row, the yearly billing row and its switch,
 * the left and right arrows around a ViewPager2, the catalog status with its retry text, and the
 * privacy and terms links. The private constructor resolves each view once from the inflated
 * ConstraintLayout, and inflate is the class's one way to build an instance.
 */
package com.jalderel.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jalderel.ai.R;

/** View binding of activity_pricing_detail. */
public final class ActivityPricingDetailBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final LinearLayout backRow;
    public final LinearLayout billYearlyRow;
    public final SwitchMaterial switchBillYearly;
    public final ImageView leftArrow;
    public final ImageView rightArrow;
    public final ViewPager2 viewPager;
    public final TextView tvCatalogStatus;
    public final TextView tvRetryCatalog;
    public final TextView tvPrivacy;
    public final TextView tvTerms;

    /**
     * Each lookup searches the whole tree under root; an id the layout lacks leaves its field
     * null.
     */
    private ActivityPricingDetailBinding(ConstraintLayout root) {
        this.root = root;
        this.backRow = root.findViewById(R.id.backRow);
        this.billYearlyRow = root.findViewById(R.id.billYearlyRow);
        this.switchBillYearly = root.findViewById(R.id.switchBillYearly);
        this.leftArrow = root.findViewById(R.id.leftArrow);
        this.rightArrow = root.findViewById(R.id.rightArrow);
        this.viewPager = root.findViewById(R.id.viewPager);
        this.tvCatalogStatus = root.findViewById(R.id.tvCatalogStatus);
        this.tvRetryCatalog = root.findViewById(R.id.tvRetryCatalog);
        this.tvPrivacy = root.findViewById(R.id.tvPrivacy);
        this.tvTerms = root.findViewById(R.id.tvTerms);
    }

    public static ActivityPricingDetailBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root gets no layout params from the XML until it is attached;
        // a root of another type throws ClassCastException here.
        return new ActivityPricingDetailBinding((ConstraintLayout) inflater.inflate(R.layout.activity_pricing_detail, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
