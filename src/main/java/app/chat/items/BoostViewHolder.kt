/*
 * Caches the boost row's button, found by id once per holder.
 */
package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class BoostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val boostButton: TextView = itemView.findViewById(R.id.btnBoost)

    companion object {
        // Fixed view-type code zero for this row.
        const val VIEW_TYPE = 0
    }
}
