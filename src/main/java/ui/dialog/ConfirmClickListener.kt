package ui.dialog

import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.dialog.ConfirmDialogSpec
import app.dialog.DontShowAgain

/**
 * Confirm button of the app's dialogs; [kind] says what the three values are.
 * Kind 0 (input dialog): an EditText, its [InputDialogConfig] and the (String) -> Unit handler;
 * the text is handed on only when the config accepts it. Any other kind (confirm dialog): the
 * [ConfirmDialogSpec], its [DontShowAgain] (or null) and the CheckBox; a ticked box runs
 * onPositiveChecked before the positive action. Both close the dialog once confirmed.
 */
class ConfirmClickListener(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val dialog: Dialog,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val text = (first as EditText).text.toString()
                if (!(second as InputDialogConfig).validate(text)) return
                @Suppress("UNCHECKED_CAST")
                (third as (String) -> Unit).invoke(text)
                dialog.dismiss()
            }
            else -> {
                val spec = first as ConfirmDialogSpec
                val dontShowAgain = second as DontShowAgain?
                if (dontShowAgain != null && (third as CheckBox).isChecked) dontShowAgain.onPositiveChecked()
                spec.positive.onClick()
                dialog.dismiss()
            }
        }
    }
}
