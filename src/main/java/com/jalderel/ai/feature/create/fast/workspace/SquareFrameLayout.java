/*
 * FrameLayout forced to be square. Its height spec is replaced by an EXACTLY spec equal to the
 * width spec's size, so children are measured against a square.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.content.Context;
import android.widget.FrameLayout;

public final class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
    }
}
