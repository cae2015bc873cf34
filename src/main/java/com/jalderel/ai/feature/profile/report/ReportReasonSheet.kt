/*
 * Builds a report-reason picker in code inside a bottom sheet: a vertical LinearLayout holds a
 * title and seven tappable text rows, each labelled from a string resource. Sizes are converted
 * from dp to pixels once, up front, and every row reuses them. The row background is resolved from
 * the theme before any row is created.
 */
package com.jalderel.ai.feature.profile.report

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jalderel.ai.R
import com.jalderel.ai.spec.ai.ReportReason
import com.jalderel.ai.ui.widgets.bottomsheet.BaseBottomSheetDialogFragment

/**
 * Bottom sheet that builds its rows in code, one per report reason. A tap closes the sheet; the
 * row's reason is not kept.
 */
class ReportReasonSheet : BaseBottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val ctx = requireContext()
        // Pixel sizes are dp times density, truncated to an Int; at density 2.75, 16 dp gives 44
        // px, 20 dp gives 55 px and 48 dp gives 132 px.
        val density = resources.displayMetrics.density
        val pad = (16 * density).toInt()
        val hpad = (20 * density).toInt()
        val rowMinH = (48 * density).toInt()

        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(hpad, pad, hpad, pad)
        }

        root.addView(TextView(ctx).apply {
            text = getString(R.string.report_reason_title)
            textSize = 18f
            setPadding(0, 0, 0, pad)
        })

        // The order of this list is the on-screen order of the rows below the title.
        val reasons = listOf(
            ReportReason.VIOLENCE to R.string.report_reason_violence,
            ReportReason.PORN to R.string.report_reason_porn,
            ReportReason.AD to R.string.report_reason_ad,
            ReportReason.COPYRIGHT to R.string.report_reason_copyright,
            ReportReason.HARASSMENT to R.string.report_reason_harassment,
            ReportReason.SPAM to R.string.report_reason_spam,
            ReportReason.OTHER to R.string.report_reason_other,
        )
        val outValue = TypedValue()
        // Resolves the theme's selectable background so rows show touch feedback; because
        // resolveRefs is true, the drawable id ends up in resourceId.
        ctx.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            outValue,
            true,
        )
        val rippleRes = outValue.resourceId
        reasons.forEach { (reason, labelRes) ->
            root.addView(TextView(ctx).apply {
                text = getString(labelRes)
                textSize = 15f
                // A minimum height with vertical centering keeps even a short label at a 48 dp
                // touch target.
                minHeight = rowMinH
                gravity = Gravity.CENTER_VERTICAL
                isClickable = true
                isFocusable = true
                // A resourceId of 0 means the attribute did not resolve to a resource, so the row
                // is left without a background.
                if (rippleRes != 0) setBackgroundResource(rippleRes)
                // State loss is allowed, so a tap that arrives after state is saved does not throw.
                setOnClickListener { dismissAllowingStateLoss() }
            })
        }
        return root
    }
}
