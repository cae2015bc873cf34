/*
 * Holds a row's views, looked up once per holder, plus two helpers the adapter calls on each bind.
 * One writes the duration text, and the other restores default visibility and backgrounds. Every
 * id must exist in the layout, because a missing view fails its non-null assignment during
 * construction.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.image.RoundedImageView

internal class MusicViewHolder(
    val adapter: MusicAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val root: View = itemView.findViewById(R.id.item_root)
    val card: View = itemView.findViewById(R.id.item_card)
    val coverContainer: View = itemView.findViewById(R.id.music_cover_container)
    val coverImage: RoundedImageView = itemView.findViewById(R.id.iv_music_cover)
    val coverIcon: ImageView = itemView.findViewById(R.id.iv_cover_icon)
    val textContainer: View = itemView.findViewById(R.id.music_text_container)
    val titleView: TextView = itemView.findViewById(R.id.tv_music_title)
    val artistView: TextView = itemView.findViewById(R.id.tv_music_artist)
    val durationView: TextView = itemView.findViewById(R.id.tv_music_duration)
    val playOverlay: FrameLayout = itemView.findViewById(R.id.cover_play_overlay)
    val playGlyph: ImageView = itemView.findViewById(R.id.iv_play_glyph)
    val expansionContainer: View = itemView.findViewById(R.id.expansion_container)

    fun bindDuration(item: MusicItem) {
        val durationMs = item.durationMs
        durationView.text = if (durationMs <= 0L) {
            "--:--"
        } else {
            // Integer division drops partial seconds, and minutes are not capped at 59. For
            // example, 185000 ms gives 3:05 compact or 03:05 full, 59999 ms gives 0:59, and
            // 3725000 ms gives 62:05.
            val seconds = durationMs / 1000
            val minutes = seconds / 60
            val remainingSeconds = seconds % 60
            if (adapter.isCompact) {
                "%d:%02d".format(minutes, remainingSeconds)
            } else {
                "%02d:%02d".format(minutes, remainingSeconds)
            }
        }
    }

    fun resetViews() {
        expansionContainer.visibility = View.GONE
        playOverlay.visibility = View.VISIBLE
        card.background = null
        // Compact rows keep whatever root background the last bind left.
        if (adapter.isCompact.not()) {
            root.setBackgroundResource(R.drawable.bg_music_card)
        }
        coverImage.background = null
        coverIcon.visibility = View.GONE
    }
}
