/*
 * Binds CreditRecords one at a time through a single view holder created by CreditRecordAdapter.
 * It reads two TextViews from the holder's binding, checking how the amount is signed and which
 * label each record type gets.
 */
package com.jalderel.ai.feature.profile.credits

import android.widget.FrameLayout
import android.widget.TextView
import com.jalderel.ai.spec.user.CreditRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CreditRecordAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun incomeIsSignedAndLabelledWhileOtherTypesShowAsSpent() {
        val adapter = CreditRecordAdapter()
        // A plain FrameLayout serves as the parent, and view type 0 is used.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        fun shown(record: CreditRecord): Pair<String, String> {
            holder.bind(record)
            // Returns the texts of binding.d and binding.i as a pair, in the order the assertions
            // compare them.
            return (holder.binding.d as TextView).text.toString() to (holder.binding.i as TextView).text.toString()
        }
        // A positive income amount gets an explicit plus sign and the earned label.
        assertEquals("+5" to "Earned", shown(CreditRecord("1", "income", 5, 0L)))
        // A negative amount keeps its own minus sign and gets the spent label.
        assertEquals("-3" to "Spent", shown(CreditRecord("2", "expense", -3, 0L)))
        // Any type other than income is labelled spent, even at zero, which shows as 0 with no
        // sign.
        assertEquals("0" to "Spent", shown(CreditRecord("3", "refund", 0, 0L)))
    }
}
