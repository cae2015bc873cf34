/*
 * Turns a picked report menu entry into a ReportSubmitted intent carrying that reason's code.
 */
package com.jalderel.ai.feature.detail;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.jalderel.ai.spec.ai.ReportReason;

import java.util.List;

import kotlin.Pair;

public final class ReportReasonMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Pairs whose first element is a ReportReason, in the same order as the menu item ids.
     */
    public final List reasons;
    public final WorkDetailActivity activity;

    public ReportReasonMenuListener(List list, WorkDetailActivity workDetailActivity) {
        this.reasons = list;
        this.activity = workDetailActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        WorkDetailActivity activity = this.activity;
        // The item id is used as a list index, so ids must run from 0 to size minus 1; any other
        // id throws.
        activity.getStore().send(new WorkDetailUserIntent.ReportSubmitted(((ReportReason) ((Pair) this.reasons.get(menuItem.getItemId())).getFirst()).getCode()));
        // Returning true marks the click as handled.
        return true;
    }
}
