/*
 * Recomputes the confirm button's state after every edit by running the config's validator on the
 * field's text.
 */
package inputdialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import ui.dialog.InputDialogConfig

/** Enables the input dialog's confirm [button] only while [config] accepts the typed text. */
class InputTextWatcher(
    private val config: InputDialogConfig,
    private val input: EditText,
    private val button: TextView,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // Validates the whole text read from input rather than the change arguments; a rejected
        // text also dims the button to 0.4 alpha as a visible cue.
        val enabled = config.validate(input.text.toString())
        button.isEnabled = enabled
        button.alpha = if (enabled) 1.0f else 0.4f
    }
}
