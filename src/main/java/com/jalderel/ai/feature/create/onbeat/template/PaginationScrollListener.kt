/*
 * Scroll listener that suppresses the activity's cpsm while the list is dragging or settling and
 * lifts that suppression once the list is idle.
 */
package com.jalderel.ai.feature.create.onbeat.template

import androidx.recyclerview.widget.RecyclerView

internal class PaginationScrollListener(
    private val activity: OnbeatTemplateActivity,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> activity.cpsm.setSuppressed(false)
            RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> activity.cpsm.setSuppressed(true)
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Request the next page once the list comes to rest near its end.
            val remaining = rv.computeVerticalScrollRange() - rv.computeVerticalScrollOffset() - rv.computeVerticalScrollExtent()
            // For example, with a range of 5000, an offset of 4000 and an extent of 500, remaining
            // is 500, which is under 600, so LoadMore is sent.
            if (remaining < 600) {
                activity.intentChannel().send(TemplateUserIntent.LoadMore)
            }
        }
    }
}
