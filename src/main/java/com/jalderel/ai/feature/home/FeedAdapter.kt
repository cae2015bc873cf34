package com.jalderel.ai.feature.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.image.loadImage
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.workspace.BitmapLruCache
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback

// ═══════════════════════════════════════════════════
// FeedAdapter
// ═══════════════════════════════════════════════════

class FeedAdapter : ListAdapter<FeedItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Read once per bind, so a listener set later reaches only items bound after that.
     */
    var clickListener:   HomeOverlayAction? = null
    var longClickListener: ((FeedItem) -> Unit)? = null

    /** LRU cache of decoded thumbnail bitmaps, keyed by item id. */
    val bitmapCache = BitmapLruCache(8 * 1024 * 1024)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_feed_video, parent, false)
        return FeedViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates FeedViewHolder, so this cast holds.
        val item = holder as FeedViewHolder
        val feedItem = getItem(position)

        // Reset state left over from a previous bind and detach any player.
        item.retryLabel.visibility = View.GONE
        item.progressBar.progress = 0
        // A recycled view may still hold a player from its previous page.
        item.playerView.player = null

        // An empty or whitespace URL counts as no thumbnail, leaving the player view on top.
        val hasThumb = feedItem.thumbnailUrl.isNotBlank()
        item.playerView.visibility = View.VISIBLE
        item.retryLabel.visibility = View.GONE

        // Decide initial visibility before kicking off the async image load.
        // If no thumbnailUrl, the PlayerView must be the one on top.
        item.setThumbnailVisible(hasThumb)

        if (hasThumb) {
            // Use the cached bitmap if there is one, otherwise load the thumbnail.
            val adapterRef = item.bindingAdapter as? FeedAdapter
            val cached = adapterRef?.bitmapCache?.get(feedItem.id)
            // A recycled bitmap can't be drawn, so it is treated as a miss.
            if (cached != null && !cached.isRecycled) {
                // Cache hit: set directly, no loading state.
                item.thumbnail.animate().cancel()
                item.thumbnail.alpha = 1f
                item.thumbnail.visibility = View.VISIBLE
                item.thumbnail.setImageBitmap(cached)
            } else {
                // Cache miss: start from clean state, then async load.
                item.thumbnail.setImageDrawable(null)
                item.thumbnail.loadImage(feedItem.thumbnailUrl) {}
            }
        }

        val overlayAction = clickListener
        item.itemView.setOnClickListener { overlayAction?.invoke() }
        // Gets this bind's position; a later shift in the list isn't reflected.
        item.itemView.setOnLongClickListener(ItemLongClickListener(this, position))
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Detach the player so the recycled view no longer renders it.
        val vh = holder as FeedViewHolder
        // This is cleared here as well as on bind, so an off-screen view keeps no player.
        vh.playerView.player = null
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        val DIFF_CALLBACK = MultiTypeDiffCallback<FeedItem>(2)
    }
}
