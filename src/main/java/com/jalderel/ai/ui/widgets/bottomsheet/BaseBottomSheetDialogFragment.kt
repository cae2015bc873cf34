package com.jalderel.ai.ui.widgets.bottomsheet

import android.app.Dialog
import android.os.Bundle

import androidx.compose.runtime.internal.StabilityInferred

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.google.android.material.bottomsheet.BottomSheetDialog


@StabilityInferred(parameters = 0)
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Throws ClassCastException if the dialog from super is not a BottomSheetDialog. The listener is
        // attached before the dialog is shown.
        dialog.setOnShowListener(DialogShowListener(dialog as BottomSheetDialog))
        return dialog
    }
}
