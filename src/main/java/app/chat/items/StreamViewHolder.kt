/*
 * Caches the streaming row's text view, found by id once per holder.
 */
package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class StreamViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val streamText: TextView = itemView.findViewById(R.id.tvStream)
}
