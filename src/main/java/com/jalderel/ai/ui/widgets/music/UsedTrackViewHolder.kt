/*
 * Holds the views of one used-track row, formats its duration and resets its expanded look. It
 * reads normalMode from the owning UsedTrackAdapter, so both styles share this holder.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.image.RoundedImageView

internal class UsedTrackViewHolder(
    private val adapter: UsedTrackAdapter,
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * All views are looked up once at construction, so the row layout must contain every one of
     * these ids or construction fails.
     */
    val itemRoot: View = itemView.findViewById(R.id.item_root)
    val usedCard: LinearLayout = itemView.findViewById(R.id.used_card)
    val usedCoverContainer: View = itemView.findViewById(R.id.used_cover_container)
    val usedCover: RoundedImageView = itemView.findViewById(R.id.iv_used_cover)
    val usedCoverIcon: ImageView = itemView.findViewById(R.id.iv_used_cover_icon)
    val usedTextContainer: View = itemView.findViewById(R.id.used_text_container)
    val usedTitle: TextView = itemView.findViewById(R.id.tv_used_title)
    val usedSubtitle: TextView = itemView.findViewById(R.id.tv_used_subtitle)
    val usedDuration: TextView = itemView.findViewById(R.id.tv_used_duration)
    val expansionContainer: View = itemView.findViewById(R.id.expansion_container)
    val coverPlayOverlay: View = itemView.findViewById(R.id.cover_play_overlay)
    val playGlyph: ImageView = itemView.findViewById(R.id.iv_play_glyph)

    fun bindDuration(track: MusicTrack) {
        val durationMs = track.durationMs
        // A zero or negative duration shows --:-- instead of a time.
        usedDuration.text = if (durationMs <= 0L) {
            "--:--"
        } else {
            // Partial seconds are dropped: 125,999 ms gives 2 minutes and 5 seconds.
            val minutes = durationMs / 1_000L / 60L
            val seconds = (durationMs / 1_000L) % 60L
            // Normal mode prints 2:05, and the other mode pads minutes to 02:05. Minutes above 59
            // are not turned into hours.
            if (adapter.normalMode) "%d:%02d".format(minutes, seconds) else "%02d:%02d".format(minutes, seconds)
        }
    }

    fun collapse() {
        expansionContainer.visibility = View.GONE
        coverPlayOverlay.visibility = View.VISIBLE
        usedCard.background = null
        // Outside normal mode the row root gets the card background back. In normal mode the root
        // background is left as it is.
        if (!adapter.normalMode) {
            itemRoot.setBackgroundResource(R.drawable.bg_music_card)
        }
        usedCover.background = null
        usedCoverIcon.visibility = View.GONE
    }
}
