/*
 * Saves a picked date as birth year, month and day in preferences, then computes today's age and
 * shows an under-age toast below 13; the dialog is dismissed either way.
 */
package app.pelnefen

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.feature.home.PrefsHolder
import com.jalderel.ai.feature.profile.auth.PelneFenDialog
import java.util.Calendar

class PelneFenDateListener(val host: PrefsHolder, val dialog: PelneFenDialog, val context: Context) :
    DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        host.prefs.edit()
            .putInt("birth_year", year)
            .putInt("birth_month", month + 1) // DatePicker months are zero-based
            .putInt("birth_day", dayOfMonth)
            .apply()

        // Compute age as of today; only 13 or older is allowed
        val today = Calendar.getInstance()
        // apply() updates the in-memory values at once, so these reads see the new date; -1 marks
        // a missing key.
        val year = host.prefs.getInt("birth_year", -1)
        val month = host.prefs.getInt("birth_month", -1) // 1-based
        val day = host.prefs.getInt("birth_day", -1)
        val allow = if (year < 0 || month < 0 || day < 0) {
            false
        } else {
            val nowYear = today.get(Calendar.YEAR)
            val nowMonth = today.get(Calendar.MONTH) + 1 // convert to 1-based
            val nowDay = today.get(Calendar.DAY_OF_MONTH)
            var calculatedAge = nowYear - year
            // One is subtracted if this year's birthday is still ahead: born month 6 day 15,
            // checked on month 6 day 14, a year difference of 13 becomes 12.
            if (nowMonth < month || (nowMonth == month && nowDay < day)) {
                calculatedAge--
            }
            // A future birth date would give a negative age; clamped to 0, it still fails the
            // check.
            if (calculatedAge < 0) calculatedAge = 0
            calculatedAge >= 13
        }

        if (!allow) {
            Toast.makeText(context, dialog.getString(R.string.age_gate_under_age_toast, 13), Toast.LENGTH_LONG).show()
        }
        dialog.dismissAllowingStateLoss()
    }
}
