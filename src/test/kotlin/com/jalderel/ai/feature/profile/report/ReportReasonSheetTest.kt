/*
 * Shows ReportReasonSheet in a bare FragmentActivity and counts the children of its root view. It
 * then taps one reason row and checks that the sheet's fragment has been removed.
 */
package com.jalderel.ai.feature.profile.report

import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportReasonSheetTest {

    @Test
    fun theSheetListsEveryReasonAndATapClosesIt() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup so the sheet is created under the app theme.
        val activity = controller.get().apply { setTheme(R.style.Theme_Jalderel) }
        controller.setup()
        ReportReasonSheet().show(activity.supportFragmentManager, "report")
        // Runs the pending fragment transaction so the sheet's view exists.
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = activity.supportFragmentManager.findFragmentByTag("report") as ReportReasonSheet
        // The root view itself is the container that holds the title and the rows.
        val rows = sheet.requireView() as ViewGroup
        // The title, then one row per reason.
        assertEquals(8, rows.childCount)

        // Child 0 is the title, so index 3 is the third reason row.
        rows.getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the click has been processed, the sheet has dismissed itself and its tag no longer
        // resolves.
        assertNull(activity.supportFragmentManager.findFragmentByTag("report"))
    }
}
