/*
 * One layout-change listener that serves two uses, chosen by the constructor. Mode 0 waits for a
 * WorkspaceTabBarView's layout and then updates a button's touch area. Mode 1 reapplies a
 * ViewVisibilityHandler to a view on each layout while that view is visible.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.view.View;
import android.widget.ImageButton;

import visibility.ViewVisibilityHandler;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final View view;
    public final View target;

    public LayoutChangeListener(WorkspaceTabBarView tabBar, ImageButton button) {
        this.mode = 0;
        this.view = tabBar;
        this.target = button;
    }

    public LayoutChangeListener(ViewVisibilityHandler handler, View view) {
        this.mode = 1;
        this.target = handler;
        this.view = view;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.mode) {
            case 0: {
                // The listener removes itself before acting, so the touch-area update runs only
                // once, on the first layout after registration, and layout changes it causes do
                // not call back here.
                view.removeOnLayoutChangeListener(this);
                WorkspaceTabBarView.updateTouchArea((WorkspaceTabBarView) this.view, (ImageButton) this.target);
                return;
            }

            default: {
                View view2 = this.view;
                // Only a VISIBLE view is passed to the handler; invisible or gone views are
                // ignored.
                if (view2.getVisibility() == View.VISIBLE) {
                    ((ViewVisibilityHandler) this.target).updateVisibility(view2);
                    return;
                }
                return;
            }
        }
    }
}
