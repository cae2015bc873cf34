/*
 * Holds one audio row's views, found once at construction, plus the owning adapter.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

class AudioItemViewHolder(
    val adapter: RecyclerView.Adapter<*>,
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Every ID must exist in the row layout, or these non-null fields throw during construction.
     */
    val coverImage: ImageView = itemView.findViewById(R.id.fast_my_audio_cover)
    val coverIcon: ImageView = itemView.findViewById(R.id.fast_my_audio_cover_icon)
    val titleText: TextView = itemView.findViewById(R.id.fast_my_audio_item_title)
    val durationText: TextView = itemView.findViewById(R.id.fast_my_audio_item_duration)
}
