/*
 * Turns a click on one of the detail screen's action views into an action, chosen by the fixed
 * index given at construction. Index 0 calls the activity's back handler, 1 to 4 send like, share,
 * download and remix intents to the store, and any other index opens a popup on rightView.
 */
package com.jalderel.ai.feature.detail

import android.view.View
import android.widget.PopupMenu
import com.jalderel.ai.R

class ActionClickListener(
    private val activity: WorkDetailActivity,
    private val index: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            0 -> activity.onBackClick()
            1 -> activity.store.send(WorkDetailUserIntent.ToggleLike)
            2 -> activity.store.send(WorkDetailUserIntent.ClickShare)
            3 -> activity.store.send(WorkDetailUserIntent.ClickDownload)
            4 -> activity.store.send(WorkDetailUserIntent.ClickRemix)
            // Overflow menu with the single "report" entry
            else -> activity.binding.rightView.let { anchor ->
                PopupMenu(activity, anchor).apply {
                    // The click listener below ignores which item was picked, so choosing this
                    // single entry always opens the report reason picker.
                    menu.add(0, 0, 0, activity.getString(R.string.work_detail_menu_report))
                    setOnMenuItemClickListener(
                        ReportMenuListener(activity),
                    )
                }.show()
            }
        }
    }
}
