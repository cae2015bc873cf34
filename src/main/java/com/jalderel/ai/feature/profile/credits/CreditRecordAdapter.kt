/*
 * Shows credit records in a RecyclerView. The ListAdapter compares submitted lists using a shared
 * item callback. onCreateViewHolder inflates the row layout and checks that its three text views
 * are present before it builds a holder. Each holder then formats its record with the adapter's
 * shared date format.
 */
package com.jalderel.ai.feature.profile.credits

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.FourSlotBinding
import androidx.viewbinding.ViewBindings
import com.jalderel.ai.R
import com.jalderel.ai.spec.user.CreditRecord
import java.text.SimpleDateFormat
import java.util.Locale

class CreditRecordAdapter : ListAdapter<CreditRecord, CreditRecordViewHolder>(DIFF_CALLBACK) {

    companion object {
        @Suppress("UNCHECKED_CAST")
        val DIFF_CALLBACK = CreditItemCallback(1) as DiffUtil.ItemCallback<CreditRecord>
    }

    /**
     * A single instance serves every holder through its adapter reference and formats times to the
     * minute in the device's default locale.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditRecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_credit_record, parent, false)
        // Id of the child view that is checked next; reported if it is missing.
        var missingId = R.id.tvCredits
        val tvCredits = ViewBindings.findChildViewById<TextView>(view, R.id.tvCredits)
        // The lookups are nested, and missingId moves on only after the previous view is found, so
        // the exception names the first view that is absent.
        if (tvCredits != null) {
            missingId = R.id.tvDate
            val tvDate = ViewBindings.findChildViewById<TextView>(view, R.id.tvDate)
            if (tvDate != null) {
                missingId = R.id.tvType
                val tvType = ViewBindings.findChildViewById<TextView>(view, R.id.tvType)
                if (tvType != null) {
                    // The root is cast to LinearLayout, so the row layout's root must be a
                    // LinearLayout or this cast throws ClassCastException.
                    val binding = FourSlotBinding(view as LinearLayout, tvCredits, tvDate, tvType, 9)
                    return CreditRecordViewHolder(this, binding)
                }
            }
        }
        // This point is reached only when a lookup returned null; getResourceName turns the id
        // into its full resource name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: CreditRecordViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
