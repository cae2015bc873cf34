/*
 * Keeps a parent's TouchDelegate in step with a child's bounds: on each layout change, the child's
 * hit rectangle is grown by touch pixels and installed on the parent.
 */
package com.jalderel.ai.feature.profile;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;

// Enlarges the view's touch area inside its parent by the given amount on every side.
public final class TouchAreaExpander implements View.OnLayoutChangeListener {
    public final int touch;

    public TouchAreaExpander(int touch) {
        this.touch = touch;
    }

    @Override
    public final void onLayoutChange(View container, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewParent parent = container.getParent();
        View view = parent instanceof View ? (View) parent : null;
        // A parent that is not a View cannot hold a delegate, so nothing is set.
        if (view == null)
            return;

        Rect expanded = new Rect();
        container.getHitRect(expanded);
        // Negative insets grow the rectangle; with touch 8, a hit rect of (10, 10, 50, 50) becomes
        // (2, 2, 58, 58). A View holds one TouchDelegate, so this replaces any earlier one on the
        // parent.
        expanded.inset(-this.touch, -this.touch);
        view.setTouchDelegate(new TouchDelegate(expanded, container));
    }
}
