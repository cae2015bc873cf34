/*
 * Relays every frame of a ValueAnimator to WorkspaceTabBarView.updateIndicator, passing the two
 * tab views and the animated fraction so the indicator tracks the animation.
 */
package app.ui.tabs;

import android.animation.ValueAnimator;
import android.view.View;

import com.jalderel.ai.feature.create.fast.workspace.WorkspaceTabBarView;

public final class IndicatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final WorkspaceTabBarView indicator;
    public final View startView;
    public final View endView;

    public IndicatorUpdateListener(WorkspaceTabBarView indicator, View startView, View endView) {
        this.indicator = indicator;
        this.startView = startView;
        this.endView = endView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The locals swap names, yet the call still passes this.startView first and this.endView
        // second, matching constructor order.
        View startView = this.endView;
        View endView = this.startView;
        float fraction = animation.getAnimatedFraction();
        WorkspaceTabBarView workspaceTabBarView = this.indicator;
        workspaceTabBarView.updateIndicator(endView, startView, fraction);
    }
}
