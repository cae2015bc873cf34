package pelnefen

import android.content.DialogInterface
import com.jalderel.ai.feature.profile.auth.PelneFenDialog

/** Cancel on the age gate's date picker: no birth date is stored and the gate closes. */
class PelneFenCancelListener(private val dialog: PelneFenDialog) : DialogInterface.OnCancelListener {
    override fun onCancel(d: DialogInterface?) {
        dialog.dismissAllowingStateLoss()
    }
}
