/*
 * Drives PelneFenDialog, whose dialog is a DatePickerDialog, inside a bare FragmentActivity. The
 * pick helper picks a birth date relative to today and confirms it, and it asserts that the dialog
 * closes either way. The test then reads Robolectric's toast record to tell a refusal from an
 * acceptance right at the 13-year boundary.
 */
package com.jalderel.ai.feature.profile.auth

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.jalderel.ai.R
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PelneFenDialogTest {

    /** Shows the age gate, picks the date [yearsAgo] years and [daysLater] days from today, confirms. */
    private fun pick(yearsAgo: Int, daysLater: Int): FragmentActivity {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup so that the activity and the dialog are created under the
        // app theme.
        val activity = controller.get().apply { setTheme(R.style.Theme_Jalderel) }
        controller.setup()
        PelneFenDialog().show(activity.supportFragmentManager, "age")
        // show commits the fragment transaction asynchronously; idling the main looper runs it, so
        // the dialog exists for the lookup below.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = (activity.supportFragmentManager.findFragmentByTag("age") as PelneFenDialog).dialog as DatePickerDialog
        // Example: yearsAgo 13 with daysLater 1 gives a 13th birthday that falls tomorrow, so the
        // person is still 12. Calendar months start at 0, the same base updateDate expects.
        val date = Calendar.getInstance().apply { add(Calendar.YEAR, -yearsAgo); add(Calendar.DAY_OF_MONTH, daysLater) }
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        // Invokes the positive-button handler directly, as a tap on OK would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE)
        shadowOf(Looper.getMainLooper()).idle()
        // After the click has been processed, the fragment must be gone whether the date was
        // accepted or refused.
        assertNull(activity.supportFragmentManager.findFragmentByTag("age"))
        return activity
    }

    @Test
    fun theGateRefusesAnyoneWhoseThirteenthBirthdayIsStillAhead() {
        // The refusal toast is the formatted string with 13 as its argument.
        val young = pick(yearsAgo = 13, daysLater = 1)
        assertEquals(young.getString(R.string.age_gate_under_age_toast, 13), ShadowToast.getTextOfLatestToast())

        // Clears the toast record so the count below reflects only the second pick.
        ShadowToast.reset()
        // Turning 13 exactly today is accepted, so no toast is shown.
        pick(yearsAgo = 13, daysLater = 0)
        assertEquals(0, ShadowToast.shownToastCount())
    }
}
