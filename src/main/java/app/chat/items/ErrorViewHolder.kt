/*
 * Caches the error row's text view, looked up by id once per holder.
 */
package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class ErrorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val errorText: TextView = itemView.findViewById(R.id.tvError)
}
