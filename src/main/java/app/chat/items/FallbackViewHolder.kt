/*
 * Caches the fallback row's text view, found by id once when the holder is constructed.
 */
package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class FallbackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val fallbackText: TextView = itemView.findViewById(R.id.tvFallback)
}
