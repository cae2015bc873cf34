/*
 * Image view that takes its width from the parent spec and sets its height to that width divided
 * by 16/9, ignoring the height spec and the drawable's size.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class SixteenNineImageView extends AppCompatImageView {
    public SixteenNineImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. a width of 1080 px gives 1080 / 1.7777778 ≈ 607.5, truncated to 607 px.
        setMeasuredDimension(size, (int) (((float) size) / 1.7777778f));
    }
}
