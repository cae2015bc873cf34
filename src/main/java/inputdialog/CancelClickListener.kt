package inputdialog

import android.app.Dialog
import android.view.View

/** Cancel button of the input dialog: closes [dialog] without handing on the text. */
class CancelClickListener(private val dialog: Dialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
