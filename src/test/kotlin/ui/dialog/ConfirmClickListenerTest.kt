/*
 * Drives the dialog confirm listener directly through onClick(null), in two shapes. One is built
 * from an input field and an InputDialogConfig and passes the typed text on only when the config's
 * validate accepts it. The other is built from a ConfirmDialogSpec and a check box; its positive
 * action always runs, and the don't-show-again action runs only when the box is ticked.
 */
package ui.dialog

import android.app.Dialog
import android.widget.CheckBox
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import app.dialog.Action
import app.dialog.ConfirmDialogSpec
import app.dialog.DontShowAgain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmClickListenerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun inputDialogHandsOnOnlyTextTheConfigAccepts() {
        val dialog = Dialog(context).apply { show() }
        val input = EditText(context)
        val config = InputDialogConfig(title = "Rename", initialText = "", okLabel = "OK", cancelLabel = "Cancel", validate = { it.isNotBlank() })
        val received = mutableListOf<String>()
        val listener = ConfirmClickListener(input, config, { text: String -> received += text }, dialog, 0)

        // Two spaces fail isNotBlank, so nothing is passed on and the dialog shown at setup must
        // still be showing.
        input.setText("  ")
        listener.onClick(null)
        assertTrue(received.isEmpty())
        assertTrue(dialog.isShowing)

        // Valid text is handed on exactly once, and the listener then dismisses the dialog.
        input.setText("My video")
        listener.onClick(null)
        assertEquals(listOf("My video"), received)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun confirmDialogRunsDontShowAgainOnlyWhenTicked() {
        val calls = mutableListOf<String>()
        val spec = ConfirmDialogSpec("Delete?", "", Action("Delete") { calls += "positive" }, null,
            dontShowAgain = DontShowAgain("Don't ask again") { calls += "remember" })
        val box = CheckBox(context)

        // The same box is reused, unticked for the first click and ticked for the second; the
        // expected list shows that on the ticked click the remember action runs before the
        // positive one.
        ConfirmClickListener(spec, spec.dontShowAgain, box, Dialog(context), 3).onClick(null)
        box.isChecked = true
        ConfirmClickListener(spec, spec.dontShowAgain, box, Dialog(context), 3).onClick(null)

        assertEquals(listOf("positive", "remember", "positive"), calls)
    }
}
