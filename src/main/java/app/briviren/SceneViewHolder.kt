package app.briviren

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import binding.ItemCreateSceneCardBinding

/**
 * The constructor casts binding.root to LinearLayout, so any other root type throws
 * ClassCastException.
 */
class SceneViewHolder(
    val binding: ItemCreateSceneCardBinding,
) : RecyclerView.ViewHolder(binding.root as LinearLayout)
