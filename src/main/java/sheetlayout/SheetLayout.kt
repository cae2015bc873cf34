package sheetlayout

import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalderel.ai.R

/**
 * Pads [sheet] by [contentHorizontalPadding] on both sides and lays the bottom sheet out as the
 * app's other sheets (AppUtils.configureBottomSheet): the dim from fast_creative_sheet_dim_percent,
 * full width, wrapped height, transparent frame, opened expanded with no collapsed state.
 */
fun BottomSheetDialog.configureBottomSheet(sheet: View, contentHorizontalPadding: Int) {
    sheet.setPaddingRelative(contentHorizontalPadding, sheet.paddingTop, contentHorizontalPadding, sheet.paddingBottom)
    window?.setDimAmount(sheet.resources.getInteger(R.integer.fast_creative_sheet_dim_percent) / 100f)
    val frame = findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
    frame.layoutParams = frame.layoutParams.apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }
    frame.setBackgroundResource(android.R.color.transparent)
    BottomSheetBehavior.from(frame).apply {
        state = BottomSheetBehavior.STATE_EXPANDED
        skipCollapsed = true
    }
}
