/*
 * Caches both continue-row buttons, found by id once per holder, so later binding can reuse them
 * without another lookup.
 */
package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class ContinueOptionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val continueButton: TextView = itemView.findViewById(R.id.btnContinue)
    val continueNoMemoryButton: TextView = itemView.findViewById(R.id.btnContinueNoMemory)
}
