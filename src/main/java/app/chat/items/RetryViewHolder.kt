/*
 * Caches a retry row's title, reason text and retry button, each found by id once when the holder
 * is built.
 */
package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class RetryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.tvTitle)
    val reason: TextView = itemView.findViewById(R.id.tvReason)
    val retryButton: TextView = itemView.findViewById(R.id.btnRetry)
}
