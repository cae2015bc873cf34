/*
 * Row holder for one scene card; it keeps the card's binding for rebinding.
 */
package app.briviren

import androidx.recyclerview.widget.RecyclerView
import binding.ItemCreateSceneCardBinding

class SceneViewHolder(
    val binding: ItemCreateSceneCardBinding,
) : RecyclerView.ViewHolder(binding.root)
