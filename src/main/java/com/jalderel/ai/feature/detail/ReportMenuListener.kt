/*
 * Opens a second popup on rightView that lists the seven report reasons, whichever item was
 * clicked in the first menu. The reason and label pairs are also handed to
 * ReportReasonMenuListener, so a chosen item id can be mapped back to its reason. The method
 * returns true to mark the click as handled.
 */
package com.jalderel.ai.feature.detail

import android.view.MenuItem
import android.widget.PopupMenu
import com.jalderel.ai.R
import com.jalderel.ai.spec.ai.ReportReason

class ReportMenuListener(
    private val activity: WorkDetailActivity,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        activity.binding.rightView.let { anchor ->
            val popup = PopupMenu(activity, anchor)
            // The order of this list sets both the display order and the item ids, so reordering
            // it changes which reason each id maps to.
            val items = listOf(
                ReportReason.VIOLENCE to R.string.work_detail_report_reason_violence,
                ReportReason.PORN to R.string.work_detail_report_reason_porn,
                ReportReason.AD to R.string.work_detail_report_reason_ad,
                ReportReason.COPYRIGHT to R.string.work_detail_report_reason_copyright,
                ReportReason.HARASSMENT to R.string.work_detail_report_reason_harassment,
                ReportReason.SPAM to R.string.work_detail_report_reason_spam,
                ReportReason.OTHER to R.string.work_detail_report_reason_other,
            )
            // Menu item ids are the indices into items
            items.forEachIndexed { i, (_, labelRes) ->
                popup.menu.add(0, i, i, activity.getString(labelRes))
            }
            popup.setOnMenuItemClickListener(
                ReportReasonMenuListener(items, activity),
            )
            popup.show()
        }
        return true
    }
}
