package app.quadavik.ui

import androidx.recyclerview.widget.RecyclerView
import app.binding.FourTextBinding

/** 持有 item_mv_pacing_item.xml 的 [FourTextBinding] 的 ViewHolder。 */
class PacingItemViewHolder(val binding: FourTextBinding) : RecyclerView.ViewHolder(binding.root)
