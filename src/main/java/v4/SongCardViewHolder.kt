package v4

import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.jalderel.ai.feature.discover.SongCard
import databinding.SongCardBinding

/** Discover song card: cover, rank, name, artist and remix count; a tap hands the song id to [onSongClick]. */
class SongCardViewHolder(
    val binding: SongCardBinding,
    val onSongClick: (String) -> Unit,
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(card: SongCard) {
        binding.ivCover.load(card.coverUrl)
        binding.tvRank.text = card.rank.toString()
        binding.tvSongName.text = card.songName
        binding.tvArtist.text = card.artistName
        binding.tvRemixCount.text = card.remixCount.toString()
        binding.root.setOnClickListener { onSongClick(card.id) }
    }
}
