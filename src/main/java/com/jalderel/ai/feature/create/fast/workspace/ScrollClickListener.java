/*
 * Click listener for a FastStoryboardWorkspaceView. Mode 0 calls the view's onRetry callback if
 * one is set. Any other mode hides the new-activity view and scrolls the storyboard to its end.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import storyboard.ScrollHolder;

public final class ScrollClickListener implements View.OnClickListener {
    public final int mode;
    public final FastStoryboardWorkspaceView view;

    public ScrollClickListener(FastStoryboardWorkspaceView fastStoryboardWorkspaceView, int mode) {
        this.mode = mode;
        this.view = fastStoryboardWorkspaceView;
    }

    @Override
    public void onClick(View view) {
        int mode = this.mode;
        FastStoryboardWorkspaceView fastStoryboardWorkspaceView = this.view;
        View childAt;
        switch (mode) {
            case 0: {
                Function0<Unit> function0 = fastStoryboardWorkspaceView.onRetry;
                if (function0 != null) {
                    function0.invoke();
                }
                return;
            }

            default:
                // Clear the flag together with hiding the view, so later scroll
                // handling starts from the hidden state.
                fastStoryboardWorkspaceView.hasShownNewActivity = false;
                fastStoryboardWorkspaceView.newActivityView.setVisibility(View.GONE);
                ScrollHolder scrollHolder = fastStoryboardWorkspaceView.binding;
                // The first child is the scrolled content. With no child, the view is still hidden
                // but no scroll happens.
                childAt = scrollHolder.scrollView.getChildAt(0);
                if (childAt != null) {
                    NestedScrollView nestedScrollView = scrollHolder.scrollView;
                    // Asking for the child's full height goes past the last scroll position, and
                    // NestedScrollView clamps it there, so the view lands at the bottom.
                    nestedScrollView.scrollTo(0, childAt.getHeight());
                }
        }
    }
}
