/*
 * Listens to one feed item's player. A rendered first frame clears the shared retry count, fades
 * the thumbnail and caches the frame. Buffering toggles the thumbnail by the muted flag. Errors
 * re-prepare the player until the retry limit is reached.
 */
package com.jalderel.ai.feature.home

import android.view.View
import androidx.media3.common.Player

/**
 * 播放器帧监听器：处理首帧捕获、缓冲恢复封面、播放错误重试。
 */
class PlayerFrameListener(
    val playerHolder: FeedViewHolder?,
    val muted: Boolean,
    val retryCount: kotlin.jvm.internal.Ref.IntRef,
    val player: androidx.media3.exoplayer.ExoPlayer,
    val fragment: HomeFragment,
    val item: FeedItem
) : Player.Listener {
    override fun onRenderedFirstFrame() {
        // The count is shared through IntRef, so a successful frame restores the full retry
        // budget.
        retryCount.element = 0
        playerHolder?.fadeOutThumbnail()
        // 捕获首帧到 bitmapCache
        val textureView = playerHolder?.playerView?.videoSurfaceView as? android.view.TextureView
        val bitmap = textureView?.bitmap
        if (bitmap != null && !bitmap.isRecycled) {
            fragment.feedAdapter.bitmapCache.put(item.id, bitmap)
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        if (state == androidx.media3.common.Player.STATE_BUFFERING) {
            // While buffering, the thumbnail is shown only when muted is true and hidden
            // otherwise.
            playerHolder?.setThumbnailVisible(muted)
        }
    }

    override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
        // Allows three re-prepares; with the count already at 3, the fourth error shows the retry
        // label instead.
        if (retryCount.element < 3) {
            retryCount.element++
            player.prepare()
        } else {
            val holder = playerHolder ?: return
            // Cancel any running thumbnail animation before hiding the thumbnail, so the animation
            // cannot override the GONE state.
            holder.thumbnail.animate().cancel()
            holder.thumbnail.visibility = View.GONE
            holder.progressBar.visibility = View.GONE
            holder.retryLabel.visibility = View.VISIBLE
        }
    }
}
