/*
 * Shows a date picker for choosing a birth date and hands the picked date to PelneFenDateListener,
 * built from a PrefsHolder, this fragment and its context. Cancellation reaches
 * PelneFenCancelListener through both the dialog's cancel listener and the fragment's own
 * onCancel.
 */
package com.jalderel.ai.feature.profile.auth

import pelnefen.PelneFenCancelListener
import app.pelnefen.PelneFenDateListener
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.jalderel.ai.R
import com.jalderel.ai.feature.home.PrefsHolder
import java.util.Calendar

/** Non-cancelable birth-date picker, preset to 13 years before today. */
class PelneFenDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val prefs = PrefsHolder(ctx, 1)
        // cal is never moved, so it holds the current time. Only the picker's starting year is
        // shifted back.
        val cal = Calendar.getInstance()
        val dialog = DatePickerDialog(
            ctx,
            PelneFenDateListener(prefs, this, ctx),
            cal.get(Calendar.YEAR) - 13,
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH),
        )
        dialog.setTitle(getString(R.string.age_gate_title))
        // Setting maxDate to now keeps every future date out of reach, while earlier years than
        // the preset stay selectable.
        dialog.datePicker.maxDate = cal.timeInMillis
        isCancelable = false
        // Block outside-tap dismissal too, not just back/Cancel.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener(PelneFenCancelListener(this))
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        PelneFenCancelListener(this).onCancel(dialog)
    }
}
