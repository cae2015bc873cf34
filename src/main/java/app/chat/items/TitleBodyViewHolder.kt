/*
 * Caches a title and a body text view for one row, found by id once at construction.
 */
package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class TitleBodyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.tvTitle)
    val body: TextView = itemView.findViewById(R.id.tvBody)
}
