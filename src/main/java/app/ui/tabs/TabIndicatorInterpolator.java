/*
 * Sets the horizontal bounds of a tab indicator drawable for a fraction f between two tabs, and in
 * the fading mode its alpha as well. Mode 0 moves the two edges at different speeds. Any other
 * mode fades the indicator out over the first tab and in over the second.
 */
package app.ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import indicator.AspectRatio;
import anim.AnimMath;

public final class TabIndicatorInterpolator extends AspectRatio {
    public final int mode;

    public TabIndicatorInterpolator(int mode) {
        super(0);
        this.mode = mode;
    }

    @Override
    public final void updateIndicator(TabLayout tabLayout, View view, View view2, float f, Drawable drawable) {
        switch (mode) {
            case 0:
                // Edges follow sine/cosine curves so the indicator stretches towards the next tab
                RectF startBounds = AspectRatio.tabBounds(tabLayout, view);
                RectF endBounds = AspectRatio.tabBounds(tabLayout, view2);
                float leftFraction;
                float rightFraction;
                // Moving right, the left edge uses 1−cos, which starts slow, and the right edge
                // uses sin, which starts fast, so the indicator stretches and then shrinks. At f =
                // 0.5 the left edge is about 29% of the way and the right edge about 71%. Moving
                // left swaps the curves so the leading edge again moves first.
                if (startBounds.left < endBounds.left) {
                    leftFraction = (float) (1.0d - Math.cos((f * 3.141592653589793d) / 2.0d));
                    rightFraction = (float) Math.sin((f * 3.141592653589793d) / 2.0d);
                } else {
                    leftFraction = (float) Math.sin((f * 3.141592653589793d) / 2.0d);
                    rightFraction = (float) (1.0d - Math.cos((f * 3.141592653589793d) / 2.0d));
                }
                // Top and bottom come from the drawable's current bounds, so only left and right
                // animate.
                drawable.setBounds(AnimMath.lerp((int) startBounds.left, (int) endBounds.left, leftFraction), drawable.getBounds().top, AnimMath.lerp((int) startBounds.right, (int) endBounds.right, rightFraction), drawable.getBounds().bottom);
                return;
            default:
                // Fades out over the current tab during the first half, then in over the next tab
                RectF bounds = AspectRatio.tabBounds(tabLayout, f < 0.5f ? view : view2);
                float alpha = f < 0.5f ? AnimMath.lerpRange(1.0f, 0.0f, 0.0f, 0.5f, f) : AnimMath.lerpRange(0.0f, 1.0f, 0.5f, 1.0f, f);
                drawable.setBounds((int) bounds.left, drawable.getBounds().top, (int) bounds.right, drawable.getBounds().bottom);
                // Scales the 0 to 1 alpha into the 0 to 255 range that setAlpha takes.
                drawable.setAlpha((int) (255.0f * alpha));
                return;
        }
    }
}
