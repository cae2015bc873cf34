/*
 * Binds previously used tracks into cards, using two pieces of adapter state, the selection and
 * the playing id, that every bind reads. These fields are read only at bind time, so changing them
 * takes effect when rows are rebound. A full bind resets the holder, loads the cover or a
 * placeholder, and applies the selected styling. Partial payload binds refresh only the duration
 * or the play glyph. In normal mode the card style comes from MusicCardStyles; otherwise the cover
 * overlay stays visible and gets its own click listener.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback
import app.image.loadImage
import app.image.SwitchFunction1

/** 已用曲目列表的适配器；[normalMode] 为 false 时显示"最近使用"样式和封面上的播放按钮。 */
internal class UsedTrackAdapter(
    val onSelect: MusicPickerCallback,
    val onTogglePlay: MusicPickerCallback,
    val normalMode: Boolean,
) : ListAdapter<MusicItem, UsedTrackViewHolder>(DIFF_CALLBACK) {

    /**
     * The selection is matched against rows by uniqueKey, while playingId is matched against
     * item.id, so highlighting and the play glyph use different keys.
     */
    var selection: SelectedTrack? = null
    var playingId: String? = null

    /** The picker's render step names the highlighted selection recognizedTrack. */
    var recognizedTrack: SelectedTrack? by this::selection

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsedTrackViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_used_track, parent, false)
        return UsedTrackViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: UsedTrackViewHolder, position: Int) {
        val item = getItem(position)
        // Collapsing first clears state left by the item this reused holder showed before, before
        // anything is rebound.
        holder.collapse()
        val coverUrl = item.coverUrl
        // Null or blank cover URLs show the placeholder background and icon. The image is cleared
        // explicitly so that a recycled holder doesn't keep the previous cover.
        if (!coverUrl.isNullOrBlank()) {
            holder.usedCover.background = null
            holder.usedCoverIcon.visibility = View.GONE
            holder.usedCover.loadImage(coverUrl) { SwitchFunction1(0)(this) }
        } else {
            holder.usedCover.setImageDrawable(null)
            holder.usedCover.setBackgroundResource(R.drawable.bg_cover_placeholder_black)
            holder.usedCoverIcon.visibility = View.VISIBLE
        }
        holder.usedTitle.text = item.title.ifBlank { "—" }
        holder.usedSubtitle.text = if (normalMode) item.artist.ifBlank { "—" } else holder.itemView.context.getString(R.string.music_used_recently)
        holder.bindDuration(item)

        val selectedKey = selection?.track?.uniqueKey
        val isSelected = selectedKey == item.uniqueKey
        if (normalMode) {
            val styleSpec = MusicCardStyles.styleSpec
            MusicCardStyles.applyCardLayout(
                holder.itemRoot,
                holder.usedCard,
                holder.usedCoverContainer,
                holder.usedCover,
                holder.usedTextContainer,
                holder.usedTitle,
                holder.usedSubtitle,
                holder.usedDuration,
                holder.coverPlayOverlay,
                isSelected,
            )
        } else {
            holder.coverPlayOverlay.visibility = View.VISIBLE
        }
        // Only the row whose id equals playingId shows the pause glyph; all others show play.
        holder.playGlyph.setImageResource(if (playingId == item.id) R.drawable.ic_music_pause else R.drawable.ic_music_play)
        if (isSelected) {
            if (!normalMode) {
                holder.itemRoot.setBackgroundResource(R.drawable.bg_music_card_selected)
            }
            // Selected rows also hide the expansion container.
            holder.expansionContainer.visibility = View.GONE
        }

        // A new listener is created on each bind, carrying the item just bound, so clicks act on
        // the current row data.
        holder.usedCard.setOnClickListener(PickerClickListener(this, item, 0))
        if (!normalMode) {
            holder.coverPlayOverlay.setOnClickListener(PickerClickListener(this, item, 1))
        }
    }

    override fun onBindViewHolder(holder: UsedTrackViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        // Payloads are handled one at a time. Duration and playing payloads refresh only those
        // views, while any other payload triggers a full bind, once for each such payload.
        payloads.forEach {
            when {
                it == "payload_duration" -> holder.bindDuration(getItem(position))
                it == "payload_playing" -> {
                    val item = getItem(position)
                    // In normal mode this hides the overlay, whereas the full bind leaves the
                    // normal-mode overlay to MusicCardStyles.applyCardLayout.
                    holder.coverPlayOverlay.visibility = if (normalMode) View.GONE else View.VISIBLE
                    holder.playGlyph.setImageResource(if (playingId == item.id) R.drawable.ic_music_pause else R.drawable.ic_music_play)
                }
                else -> onBindViewHolder(holder, position)
            }
        }
    }

    /**
     * Recycled holders are collapsed so that no expanded state is carried into the pool.
     */
    override fun onViewRecycled(holder: UsedTrackViewHolder) { holder.collapse() }

    companion object {
        val DIFF_CALLBACK = MultiTypeDiffCallback<MusicItem>(7)
    }
}
