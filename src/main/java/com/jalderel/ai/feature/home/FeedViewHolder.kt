package com.jalderel.ai.feature.home

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

// ═══════════════════════════════════════════════════
// FeedViewHolder
// ═══════════════════════════════════════════════════

class FeedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Views are looked up once per holder and reused across every bind.
     */
    val playerView: PlayerView = itemView.findViewById(R.id.player_view)
    val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)
    val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
    val retryLabel: TextView = itemView.findViewById(R.id.retry_label)

    private val showSpinner = Runnable { progressBar.visibility = View.VISIBLE }

    /** Shows the loading spinner after a short delay, so quick buffering shows none. */
    fun delayShowLoadingSpinner() {
        progressBar.removeCallbacks(showSpinner)
        progressBar.postDelayed(showSpinner, 500L)
    }

    fun hideLoadingSpinner() {
        progressBar.removeCallbacks(showSpinner)
        progressBar.visibility = View.GONE
    }

    /** Fade the thumbnail out then hide GONE. Guards against redundant
     * fades when the thumbnail is already hidden. */
    fun fadeOutThumbnail() {
        if (thumbnail.visibility == View.GONE) return
        // Visibility only becomes GONE in the end action, so a second call during the 180 ms fade
        // passes the guard and restarts the animation.
        thumbnail.animate()
            .alpha(0f)
            .setDuration(180L)
            .withEndAction { thumbnail.visibility = View.GONE }
            .start()
    }

    /**
     * Show (fully opaque, visible) or hide (gone) the thumbnail without
     * animation. Used during [FeedAdapter.onBindViewHolder] so fresh binds
     * start in a clean opaque state.
     */
    fun setThumbnailVisible(visible: Boolean) {
        // Cancels a running fade so its end action can't hide a thumbnail this bind made visible.
        thumbnail.animate().cancel()
        // A finished or cancelled fade can leave alpha at 0.
        thumbnail.alpha = 1f
        thumbnail.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
