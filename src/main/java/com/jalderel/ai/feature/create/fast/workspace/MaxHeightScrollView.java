/*
 * ScrollView whose measured height is capped at maxHeight. maxHeight starts at 0, so callers must
 * set it before measuring.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.content.Context;
import android.widget.ScrollView;

public final class MaxHeightScrollView extends ScrollView {
    public int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Mode 0 is UNSPECIFIED and Integer.MIN_VALUE is AT_MOST; e.g. a parent limit of 900 px
        // with maxHeight 600 gives AT_MOST 600.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mode == 0 ? this.maxHeight : Math.min(MeasureSpec.getSize(heightMeasureSpec), this.maxHeight), Integer.MIN_VALUE));
    }
}
