/*
 * Caches the loading row's label view, found by id once when the holder is created.
 */
package app.chat.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class LoadingLabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val loadingLabel: TextView = itemView.findViewById(R.id.tvLoadingLabel)
}
