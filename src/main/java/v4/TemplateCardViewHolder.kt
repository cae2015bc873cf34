package v4

import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.jalderel.ai.feature.discover.TemplateCard
import binding.ItemCardBinding

/** Discover template card: cover, name, aspect ratio and default music; a tap hands the template id to [onTemplateClick]. */
class TemplateCardViewHolder(
    val binding: ItemCardBinding,
    val onTemplateClick: (String) -> Unit,
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(card: TemplateCard) {
        binding.ivCover.load(card.coverUrl)
        binding.tvName.text = card.name
        binding.tvAspect.text = card.aspectRatio
        binding.tvMusic.text = card.defaultMusic
        binding.root.setOnClickListener { onTemplateClick(card.id) }
    }
}
