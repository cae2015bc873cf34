package app.quadavik.ui

import androidx.recyclerview.widget.RecyclerView
import app.binding.ThreeIconRowBinding

/** 持有 [ThreeIconRowBinding] 的 ViewHolder。 */
class ClipCardViewHolder(val binding: ThreeIconRowBinding) : RecyclerView.ViewHolder(binding.root)
