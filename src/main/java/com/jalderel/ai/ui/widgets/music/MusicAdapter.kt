/*
 * Binds MusicItem rows for a ListAdapter-diffed list in a compact or full card style fixed at
 * construction. Each row is driven by two pieces of adapter state: selectedId chooses the pause or
 * play glyph, and the id of playingItem's track decides the selected highlight. Payloads let
 * callers rebind only the duration or only the glyph. Both full binds and recycles start from
 * MusicViewHolder.resetViews, so a reused holder drops the previous row's look.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback
import app.image.SwitchFunction1
import app.image.loadImage

internal class MusicAdapter(
    val onSelect: (MusicItem) -> Unit,
    val onTogglePlay: (MusicItem) -> Unit,
    val isCompact: Boolean
) :
    ListAdapter<MusicItem, MusicViewHolder>(DIFF) {

    var selectedId: String? = null
    var playingItem: SelectedTrack? = null

    /** The picker's render step names the pause-glyph id playingId and the highlighted track recognizedTrack. */
    var playingId: String? by this::selectedId
    var recognizedTrack: SelectedTrack? by this::playingItem
    private var firstBindLogged = false

    override fun onCurrentListChanged(previousList: MutableList<MusicItem>, currentList: MutableList<MusicItem>) {
        if (previousList.size != currentList.size) {
            firstBindLogged = false
        }
    }

    override fun onBindViewHolder(holder: MusicViewHolder, position: Int) {
        if (!firstBindLogged) {
            firstBindLogged = true
        }
        val item = getItem(position)
        val card = holder.card
        val playOverlay = holder.playOverlay
        val coverIcon = holder.coverIcon
        val coverImage = holder.coverImage
        val adapter = holder.adapter

        holder.resetViews()

        val cover = item.coverUrl
        val itemId = item.id

        // A blank URL counts as missing, so the row shows the black placeholder and icon instead
        // of loading anything.
        val coverUrl = cover?.takeIf { it.isNotBlank() }
        if (coverUrl != null) {
            coverImage.background = null
            coverIcon.visibility = View.GONE
            coverImage.loadImage(coverUrl) { SwitchFunction1(0)(this) }
        } else {
            coverImage.setImageDrawable(null)
            coverImage.setBackgroundResource(R.drawable.bg_cover_placeholder_black)
            coverIcon.visibility = View.VISIBLE
        }
        holder.titleView.text = item.title.ifEmpty { "—" }
        // Artist text that is blank or matches the version pattern falls back to a dash. For
        // example, "v1.2", "3" and "2.0-beta" match and become a dash, while "1.2.3" does not
        // match and is shown.
        holder.artistView.text = item.artist
            .takeIf { it.isNotBlank() && !VERSION_PATTERN.matches(it) }
            ?: "—"
        holder.bindDuration(item)

        val playingState = adapter.playingItem
        val compact = adapter.isCompact
        val currentItemId = playingState?.track?.id
        // The highlight follows playingItem, but the glyph below follows selectedId. A row can
        // therefore be highlighted while showing play, or show pause without the highlight.
        val isSelected = currentItemId == itemId
        if (compact) {
            MusicCardStyles.applyCardLayout(
                itemRoot = holder.root,
                card = holder.card,
                coverContainer = holder.coverContainer,
                cover = holder.coverImage,
                textContainer = holder.textContainer,
                title = holder.titleView,
                subtitle = holder.artistView,
                duration = holder.durationView,
                playOverlay = holder.playOverlay,
                isSelected = isSelected
            )
        } else {
            playOverlay.isVisible = true
        }
        holder.playGlyph.setImageResource(
            if (adapter.selectedId == itemId) R.drawable.ic_music_pause else R.drawable.ic_music_play
        )

        if (isSelected) {
            if (compact.not()) {
                holder.root.setBackgroundResource(R.drawable.bg_music_card_selected)
            }
            holder.expansionContainer.visibility = View.GONE
        }

        // The card always gets a listener, while cover and overlay get one only in the full style.
        // Each passes a different int (0, 1 or 2) to MusicItemClickListener.
        card.setOnClickListener(MusicItemClickListener(adapter, item, 0))
        if (compact.not()) {
            coverImage.setOnClickListener(MusicItemClickListener(adapter, item, 1))
            playOverlay.setOnClickListener(MusicItemClickListener(adapter, item, 2))
        }
    }

    override fun onBindViewHolder(holder: MusicViewHolder, position: Int, payloads: List<Any>) {
        // An empty payload list means a full bind, which is what RecyclerView passes for ordinary
        // updates.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        // Payloads are handled one by one, so a list holding both keys updates both duration and
        // glyph. An unknown payload calls the default implementation with an empty list, which
        // reaches the full bind once per unknown payload.
        payloads.forEach { payload ->
            when (payload) {
                PAYLOAD_DURATION -> {
                    val item = getItem(position)
                    holder.bindDuration(item)
                }
                PAYLOAD_PLAY_STATE -> {
                    val item = getItem(position)
                    val itemId = item.id
                    val adapter = holder.adapter
                    // Only overlay visibility and the glyph change here; the highlight and card
                    // layout keep their last full bind.
                    holder.playOverlay.isVisible = adapter.isCompact.not()
                    holder.playGlyph.setImageResource(
                        if (adapter.selectedId == itemId) R.drawable.ic_music_pause else R.drawable.ic_music_play
                    )
                }
                else -> super.onBindViewHolder(holder, position, ArrayList<Any>())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_music, parent, false)
        return MusicViewHolder(this, view)
    }

    override fun onViewRecycled(holder: MusicViewHolder) {
        holder.resetViews()
    }

    companion object {
        private const val PAYLOAD_DURATION = "payload_duration"
        private const val PAYLOAD_PLAY_STATE = "payload_playing"

        private val DIFF = MultiTypeDiffCallback<MusicItem>(6)

        private val VERSION_PATTERN = Regex("""^v?\d+(\.\d+)?(-\w+)?$""", RegexOption.IGNORE_CASE)
    }
}
