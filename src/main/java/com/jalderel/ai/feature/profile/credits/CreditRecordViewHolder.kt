/*
 * Fills one credit-record row with its time, type label and amount. The time comes from the
 * record's createdAt in milliseconds, run through the adapter's date format. The amount is shown
 * with a sign and a color that depend on its value.
 */
package com.jalderel.ai.feature.profile.credits

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.FourSlotBinding
import com.jalderel.ai.R
import com.jalderel.ai.spec.user.CreditRecord
import java.util.Date

// Binding fields: c = root, d = credits, e = date, i = type.
class CreditRecordViewHolder(
    val adapter: CreditRecordAdapter,
    val binding: FourSlotBinding,
) : RecyclerView.ViewHolder(binding.c as LinearLayout) {
    /**
     * Any type string other than exactly "income" gets the expense label.
     */
    fun bind(record: CreditRecord) {
        val context = (binding.c as LinearLayout).context

        (binding.e as TextView).text = adapter.dateFormat.format(Date(record.createdAt))
        (binding.i as TextView).text = context.getString(
            if (record.type == "income") R.string.profile_credit_tab_income
            else R.string.profile_credit_tab_expense,
        )


        // Only amounts above zero get an explicit plus, since negative numbers already print their
        // minus: 5 shows as +5 and -3 as -3. Zero shows as 0 but takes the positive color below.
        val prefix = if (record.amount > 0) "+" else ""
        (binding.d as TextView).text = "${prefix}${record.amount}"

        (binding.d as TextView).setTextColor(
            ContextCompat.getColor(
                context, if (record.amount >= 0) R.color.profile_credit_positive
                else R.color.profile_credit_negative
            )
        )
    }
}
