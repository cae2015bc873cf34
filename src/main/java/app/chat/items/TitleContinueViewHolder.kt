/*
 * Caches a row's title and continue button, each found by id once when the holder is created.
 */
package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class TitleContinueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.tvTitle)
    val continueButton: TextView = itemView.findViewById(R.id.btnContinue)
}
