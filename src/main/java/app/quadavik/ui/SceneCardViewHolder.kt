package app.quadavik.ui

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.track.SubtitleTrack

/**
 * The binding's cache must be the LinearLayout root, or the cast throws.
 */
class SceneCardViewHolder(
    val binding: SubtitleTrack,
) : RecyclerView.ViewHolder(binding.cache as LinearLayout)
