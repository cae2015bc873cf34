/*
 * Runs once when the player renders its first real frame. It fades out the holder's thumbnail and
 * copies the TextureView's current frame into the adapter's bitmap cache, keyed by the id of the
 * item at index.
 */
package com.jalderel.ai.feature.home

import androidx.media3.common.Player

class FirstFrameCapture(
    val playerHolder: FeedViewHolder,
    val fragment: HomeFragment,
    val index: Int,
    val player: androidx.media3.exoplayer.ExoPlayer
) : Player.Listener { override fun onRenderedFirstFrame() {
    // Player 渲染真实画面后淡出缩略图
    playerHolder.fadeOutThumbnail()
    // 捕获 TextureView 当前帧存入 Bitmap 缓存
    val tv = playerHolder.playerView.videoSurfaceView as? android.view.TextureView
    val bmp = tv?.bitmap
    if (bmp != null && !bmp.isRecycled) {
        val adapter = fragment.feedAdapter
        val item = adapter.currentList.getOrNull(index)
        if (item != null) adapter.bitmapCache.put(item.id, bmp)
    }
    // Removing itself from the player makes this a one-shot capture, so later first-frame events
    // are not handled here.
    player.removeListener(this@FirstFrameCapture)
} }
