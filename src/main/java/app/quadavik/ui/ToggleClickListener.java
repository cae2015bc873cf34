/*
 * Routes a click on a storyboard frame to one of the adapter's callbacks. The type number fixed at
 * construction chooses between positive feedback, negative feedback and a plain frame click, and
 * the item captured at construction is passed along.
 */
package app.quadavik.ui;

import android.view.View;

import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceLambda;

public final class ToggleClickListener implements View.OnClickListener {
    // 0: positive feedback, 1: negative feedback, otherwise: frame click
    public final int type;
    public final StoryboardFrameAdapter adapter;
    public final StoryboardFrameItem item;

    public ToggleClickListener(StoryboardFrameAdapter adapter, StoryboardFrameItem item, int type) {
        this.type = type;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // The callbacks are fetched from the adapter on every click rather than stored here, so a
        // callback swapped on the adapter also takes effect for listeners that already exist.
        switch (type) {
            case 0: {
                FastWorkspaceLambda feedbackCallback = adapter.getOnFeedback();
                feedbackCallback.invoke(item, Boolean.TRUE);
                return;
            }
            case 1: {
                FastWorkspaceLambda feedbackCallback = adapter.getOnFeedback();
                feedbackCallback.invoke(item, Boolean.FALSE);
                return;
            }
            default: {
                // Any type other than 0 or 1 lands here, and this path passes only the item's
                // index, not the item itself.
                adapter.getOnFrameClick().invoke(item.getIndex());
                return;
            }
        }
    }
}
