package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.widget.LinearLayout
import android.widget.PopupWindow

/**
 * A view that opens a pick-one popup: a picked row dismisses [popupWindow] and reports its index
 * to [onSelect]; a dismissed popup clears [popupWindow].
 */
abstract class PopupController(context: Context) : LinearLayout(context) {
    @JvmField
    var popupWindow: PopupWindow? = null

    @JvmField
    var onSelect: ((Int) -> Unit)? = null
}
