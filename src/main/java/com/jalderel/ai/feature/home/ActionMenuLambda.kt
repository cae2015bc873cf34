/*
 * Handles long-press actions on feed work cards by opening bottom action sheets and showing
 * toasts. The handler integer picks the role: 0 expects a FeedItem and opens the long-click sheet,
 * 1 takes a work id and opens the report reasons sheet, 2 takes a work id and shows the
 * not-interested toast, and any other value takes an author key and shows the blocked-user toast.
 * The long-click sheet builds instances with handlers 1, 2 and 3 and calls them from its selection
 * callback, so each choice there comes back through invoke with the matching argument.
 */
package com.jalderel.ai.feature.home

import android.widget.Toast
import com.jalderel.ai.R
import app.shared.SharedHelpers
import com.jalderel.ai.spec.ai.ReportReason
import com.jalderel.ai.ui.widgets.bottomsheet.ActionSheetItem
import com.jalderel.ai.ui.widgets.bottomsheet.ActionSheetStyle

internal class ActionMenuLambda(private val fragment: HomeFragment, private val handler: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        // Each cast throws ClassCastException when the argument's type does not match the handler,
        // and also when it is null.
        when (handler) {
            0 -> {
                showWorkCardLongClickSheet(value as FeedItem)
            }
            1 -> {
                showReportReasons(value as String)
            }
            2 -> {
                showNotInterested(value as String)
            }
            else -> {
                showUserBlocked(value as String)
            }
        }
    }

    private fun showWorkCardLongClickSheet(item: FeedItem) {
        val manager = this.fragment.getParentFragmentManager()
        val context = this.fragment.requireContext()
        val workId = item.id
        // The author name is the key passed to the block-user handler and shown in its toast.
        val authorKey = item.authorName
        val onReport = ActionMenuLambda(this.fragment, 1)
        val onNotInterested = ActionMenuLambda(this.fragment, 2)
        val onBlockUser = ActionMenuLambda(this.fragment, 3)
        // The order of these entries sets the indexes matched below: 0 report, 1 not interested, 2
        // block. Cancel sits at index 3, matches no branch and runs nothing.
        val items = listOf(
            ActionSheetItem(context.getString(R.string.home_long_click_report)),
            ActionSheetItem(context.getString(R.string.home_long_click_not_interested)),
            ActionSheetItem(context.getString(R.string.home_long_click_block_user), ActionSheetStyle.DESTRUCTIVE),
            ActionSheetItem(context.getString(R.string.action_cancel), ActionSheetStyle.CANCEL)
        )
        // The sheet is created with a null title.
        val sheet = SharedHelpers.createActionListSheet(null, items)
        // Dispatch the selected entry to its action.
        sheet.onItemSelected = { index: Int, _: String ->
            when (index) {
                0 -> onReport(workId)
                1 -> onNotInterested(workId)
                2 -> onBlockUser(authorKey)
            }
        }
        sheet.show(manager, "WorkCardLongClickSheet")
    }

    private fun showReportReasons(workId: String) {
        // Each reason is paired with its label resource, and the list order sets the order of the
        // entries in the sheet.
        val reasons = listOf<Pair<ReportReason, Int>>(
            ReportReason.VIOLENCE to R.string.home_report_reason_violence,
            ReportReason.PORN to R.string.home_report_reason_porn,
            ReportReason.AD to R.string.home_report_reason_ad,
            ReportReason.COPYRIGHT to R.string.home_report_reason_copyright,
            ReportReason.HARASSMENT to R.string.home_report_reason_harassment,
            ReportReason.SPAM to R.string.home_report_reason_spam,
            ReportReason.OTHER to R.string.home_report_reason_other
        )
        // Only the label of each pair is used here, and Cancel goes last, so seven reasons give
        // eight entries with Cancel at index 7.
        val reasonItems = reasons.map { (_, labelRes) ->
                ActionSheetItem(this.fragment.getString(labelRes))
            } + ActionSheetItem(this.fragment.getString(R.string.action_cancel), ActionSheetStyle.CANCEL)
        val sheet = SharedHelpers.createActionListSheet(this.fragment.getString(R.string.home_long_click_report), reasonItems)
        // The callback gets the same reasons list the labels came from, in the same order,
        // together with the sheet.
        sheet.onItemSelected = ReportSheetCallback(0, reasons, sheet)
        sheet.show(this.fragment.getParentFragmentManager(), "report_reason")
    }

    private fun showNotInterested(workId: String) {
        Toast.makeText(
                this.fragment.requireContext(),
                R.string.home_toast_not_interested,
                Toast.LENGTH_SHORT
            ).show()
    }

    private fun showUserBlocked(authorKey: String) {
        // The author key fills the placeholder in the blocked-user message.
        Toast.makeText(
                this.fragment.requireContext(),
                this.fragment.getString(
                    R.string.home_toast_user_blocked,
                    authorKey
                ),
                Toast.LENGTH_SHORT
            ).show()
    }

}
