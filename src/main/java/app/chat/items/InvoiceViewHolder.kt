/*
 * Caches the six views of an invoice row, five text fields and a confirm button, each found by id
 * once at construction so binding can reuse them.
 */
package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class InvoiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.tvTitle)
    val itemName: TextView = itemView.findViewById(R.id.tvItemName)
    val quantity: TextView = itemView.findViewById(R.id.tvQuantity)
    val unitPrice: TextView = itemView.findViewById(R.id.tvUnitPrice)
    val total: TextView = itemView.findViewById(R.id.tvTotal)
    val confirmButton: TextView = itemView.findViewById(R.id.btnConfirm)
}
