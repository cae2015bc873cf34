package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

/**
 * Credits-refund summary: refunded credits, apology credits and the total.
 */
class RefundViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * All three use the same credits format; total is shown as given, not summed from refund and
     * apology.
     */
    val refund: TextView = view.findViewById(R.id.tvRefund)
    val apology: TextView = view.findViewById(R.id.tvApology)
    val total: TextView = view.findViewById(R.id.tvTotal)
}
