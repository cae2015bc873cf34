/*
 * Shows the format hint dialog under a plain parent fragment with the persona argument DUET. It
 * checks that the title and body use the duet strings, and that a tap anywhere on the root closes
 * the dialog and delivers a result under create_workspace_photo_format_hint.
 */
package com.jalderel.ai.feature.create.workspace.photo

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BriviRenFormatHintDialogFragmentTest {
    @Test
    fun theHintDescribesThePersonaAndATapClosesItWithAResult() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val parent = Fragment()
        activity.supportFragmentManager.beginTransaction().add(parent, "parent").commitNow()
        // Counts deliveries. The later check accepts one or more, so a repeated delivery does not
        // fail the test.
        var results = 0
        parent.childFragmentManager.setFragmentResultListener("create_workspace_photo_format_hint", parent) { _, _ -> results++ }
        // The arguments are set before showNow so that the persona is present when the dialog
        // builds its view.
        val hint = BriviRenFormatHintDialogFragment().apply { arguments = bundleOf("persona" to "DUET") }
        hint.showNow(parent.childFragmentManager, "hint")

        val root = hint.requireView()
        assertEquals(activity.getString(R.string.create_workspace_persona_duet), root.findViewById<TextView>(R.id.tv_format_title).text.toString())
        assertEquals(activity.getString(R.string.create_workspace_persona_duet_desc), root.findViewById<TextView>(R.id.tv_format_body).text.toString())

        // The click goes to the root view itself, not to a button, so tapping anywhere closes the
        // dialog.
        root.performClick()
        // Runs pending transactions so that the dismissal has finished before the tag lookup
        // expects null.
        parent.childFragmentManager.executePendingTransactions()
        assertTrue(results >= 1)
        assertNull(parent.childFragmentManager.findFragmentByTag("hint"))
    }
}
