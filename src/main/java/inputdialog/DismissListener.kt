package inputdialog

import android.content.DialogInterface

/** Cancel listener of the input dialog: a cancelled dialog hands nothing on. */
class DismissListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) = Unit
}
