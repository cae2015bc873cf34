package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

/**
 * A user bubble showing the user's text.
 */
class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Receives the user's text as is, with no visibility handling.
     */
    val text: TextView = view.findViewById(R.id.tvText)
}
