/*
 * Scroll listener with two modes. Mode 0 tracks a FastStoryboardWorkspaceView's new-activity
 * indicator, and any other mode asks an MvAgentActivity to refresh its scroll state. The target is
 * held as KeyEvent.Callback, a type that both Views and Activities implement, and is cast for each
 * mode.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.view.KeyEvent;
import android.view.View;


import com.jalderel.ai.feature.create.mvagent.MvAgentActivity;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public ScrollChangeListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int mode = this.mode;
        KeyEvent.Callback callback = this.target;
        switch (mode) {
            case 0: {
                FastStoryboardWorkspaceView fastStoryboardWorkspaceView = (FastStoryboardWorkspaceView) callback;
                // canScrollVertically(1) is false once the content is scrolled to its bottom.
                boolean canScrollVertically = fastStoryboardWorkspaceView.binding.scrollView.canScrollVertically(1);
                // An upward scroll during a user drag sets the flag. Otherwise, reaching the
                // bottom clears the flag and hides the new-activity view.
                if (fastStoryboardWorkspaceView.isDragging && scrollY < oldScrollY) {
                    fastStoryboardWorkspaceView.hasShownNewActivity = true;
                } else if (!canScrollVertically) {
                    fastStoryboardWorkspaceView.hasShownNewActivity = false;
                    fastStoryboardWorkspaceView.newActivityView.setVisibility(View.GONE);
                }
                return;
            }

            default:
                ((MvAgentActivity) callback).updateScrollState();
        }
    }
}
