package app.quadavik.ui

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.track.SubtitleTrack

/**
 * The binding's root must be a LinearLayout, or the cast throws.
 */
class SceneCardViewHolder(
    val binding: SubtitleTrack,
) : RecyclerView.ViewHolder(binding.root as LinearLayout)
