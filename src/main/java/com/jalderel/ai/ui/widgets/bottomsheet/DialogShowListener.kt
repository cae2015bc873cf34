package com.jalderel.ai.ui.widgets.bottomsheet

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Opens the bottom sheet fully when its dialog shows, skipping the collapsed state. */
class DialogShowListener(private val dialog: BottomSheetDialog) : DialogInterface.OnShowListener {
    override fun onShow(d: DialogInterface) {
        dialog.behavior.skipCollapsed = true
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
