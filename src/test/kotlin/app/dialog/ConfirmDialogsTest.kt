/*
 * Robolectric tests of ConfirmDialogs.showConfirm on a live activity. Each test shows the same
 * dialog, taps one button and lets the main looper run. It then checks that the dialog is closed
 * and which callbacks ran, in order.
 */
package app.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConfirmDialogsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each callback appends its name, so the list records both which callbacks ran and their
     * order.
     */
    private val calls = mutableListOf<String>()

    private fun show() {
        ConfirmDialogs.showConfirm(
            context = activity,
            title = "Log out?",
            message = "",
            positive = Action("Log out") { calls += "positive" },
            negative = Action("Cancel") { calls += "negative" },
            onDismiss = { calls += "dismissed" },
        )
    }

    @Test
    fun confirmRunsTheActionAndCloses() {
        show()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The empty message hides the message view.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_confirm_message).visibility)
        val positive = dialog.findViewById<TextView>(R.id.btn_confirm_positive)
        assertEquals("Log out", positive.text.toString())

        positive.performClick()
        // Idling the main looper lets posted work, such as the dismiss listener, run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dialog.isShowing)
        // The positive action runs before the dismiss callback, and the negative action never
        // runs.
        assertEquals(listOf("positive", "dismissed"), calls)
    }

    @Test
    fun cancelClosesWithoutTheAction() {
        show()
        val dialog = ShadowDialog.getLatestDialog()

        dialog.findViewById<TextView>(R.id.btn_confirm_negative).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dialog.isShowing)
        assertEquals(listOf("negative", "dismissed"), calls)
    }
}
