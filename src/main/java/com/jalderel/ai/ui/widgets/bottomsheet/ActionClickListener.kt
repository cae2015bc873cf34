package com.jalderel.ai.ui.widgets.bottomsheet

import android.view.View

/** Row click of an [ActionListSheet]: reports the row (not a CANCEL row) to the sheet's listener, then closes it. */
class ActionClickListener(
    private val style: ActionSheetStyle,
    private val sheet: ActionListSheet,
    private val index: Int,
    private val label: String,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (style != ActionSheetStyle.CANCEL) sheet.onItemSelected?.invoke(index, label)
        sheet.dismiss()
    }
}
