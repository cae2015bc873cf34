/*
 * Waits for a pre-draw at which the RecyclerView has a positive width. It then pads both sides
 * equally so one item sits centered and scrolls to the current create mode. It unregisters itself
 * at that point, so the work runs once; until then each pre-draw passes through untouched.
 */
package com.jalderel.ai.feature.create.workspace;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.FourSlotBinding;

import java.util.ArrayList;

public final class PicksPaddingPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final FourSlotBinding adapter;
    public final RecyclerView recyclerView;

    public PicksPaddingPreDrawListener(RecyclerView recyclerView, FourSlotBinding adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    public final boolean onPreDraw() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView.getWidth() > 0) {
            // Removed first, so later pre-draws skip this work even if the padding change triggers
            // another layout.
            recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
            float f = recyclerView.getResources().getDisplayMetrics().density;
            // Center a 170dp item, minus an 8dp margin on each side
            int paddingPx = (recyclerView.getWidth() - ((int)(170 * f))) / 2 - ((int)(8.0f * f));
            // Example at density 2 and width 1080: (1080 - 340)/2 - 16 = 354 px. Narrow views can
            // go negative, so the value is clamped to 0.
            if (paddingPx < 0) {
                paddingPx = 0;
            }
            // Padding is set only when it differs, which avoids a needless relayout.
            if (recyclerView.getPaddingLeft() != paddingPx || recyclerView.getPaddingRight() != paddingPx) {
                recyclerView.setPadding(paddingPx, recyclerView.getPaddingTop(), paddingPx, recyclerView.getPaddingBottom());
            }
            CreateMode.Companion.getClass();
            ArrayList modes = CreateMode.orderedModes;
            // The adapter's e field holds the selected mode; when it is null, MUSIC_VIDEO is used.
            CreateMode current = (CreateMode)this.adapter.e;
            if (current == null) {
                current = CreateMode.MUSIC_VIDEO;
            }
            int index = modes.indexOf(current);
            // A mode missing from orderedModes gives -1, and no scroll happens.
            if (index >= 0) {
                recyclerView.scrollToPosition(index);
            }
        }
        // Returning true lets this frame draw.
        return true;
    }
}
