/*
 * Attaches an ExoPlayer to the player view on one feed page and registers a listener that drives
 * that page's thumbnail and loading spinner from playback state. The work runs only if the
 * fragment still holds the same binding and the coordinator's cache still maps the index to this
 * player, so a run that is out of date does nothing. A listener already stored for the player in
 * the fragment's pendingPlayers map is removed before the new one is added and stored. Once the
 * player reports STATE_READY, the listener pauses it when the user chose to pause, and removes
 * itself once the bound view's player is playing.
 */
package com.jalderel.ai.feature.home

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import binding.HomeBinding
import kotlin.jvm.internal.Ref

internal class PlayerBindRunnable(private val fragment: HomeFragment, private val binding: HomeBinding, private val coordinator: PlaybackCoordinator, private val itemIndex: Int, private val player: ExoPlayer, private val item: FeedItem) : Runnable {
    override fun run() {
        val currentBinding = this.fragment.binding
        val pendingPlayers = this.fragment.pendingPlayers
        if (currentBinding != this.binding || this.coordinator.cache.getPlayer(itemIndex) != player) {
            return
        }

        // The holder is found only when the pager's first child is a RecyclerView showing this
        // position. Otherwise holder is null, and the listener is still registered but no view
        // changes.
        val pagerChild = this.binding.feedPager.getChildAt(0)
        val recyclerView = if (pagerChild is RecyclerView) pagerChild else null
        val holder = recyclerView?.findViewHolderForAdapterPosition(itemIndex) as? FeedViewHolder
        val hasValidThumbnail = this.item.thumbnailUrl.isNotBlank()
        var restoreReleasedPlayer = true
        val viewPlayer = holder?.playerView?.player
        val boundToTargetPlayer = viewPlayer === player
        if (boundToTargetPlayer) {
            // When the view already shows this player, the flag becomes whether the player was in
            // the released set and has now been taken out of it. In every other case it stays
            // true.
            restoreReleasedPlayer = this.coordinator.cache.releasedPlayers.remove(player)
        }
        val existing = pendingPlayers.remove(player)
        if (existing != null) {
            player.removeListener(existing)
        }
        val readyState = Ref.IntRef()
        val listener = object : Player.Listener {
            override fun onRenderedFirstFrame() {
                // After the first frame, the thumbnail is hidden when a thumbnail URL exists and
                // shown when the URL is blank.
                holder?.setThumbnailVisible(!hasValidThumbnail)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Without a valid thumbnail the flag is always true.
                val shouldShowThumbnail = !hasValidThumbnail || playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_ENDED
                holder?.setThumbnailVisible(shouldShowThumbnail)
                // The spinner is delayed only while buffering with a thumbnail; every other state
                // hides it.
                if (playbackState == Player.STATE_BUFFERING && hasValidThumbnail) {
                    holder?.delayShowLoadingSpinner()
                } else {
                    holder?.hideLoadingSpinner()
                }
                if (playbackState == Player.STATE_READY && readyState.element != Player.STATE_READY) {
                    readyState.element = Player.STATE_READY
                }
                if (playbackState == Player.STATE_READY && readyState.element == Player.STATE_READY) {
                    // Returning here keeps the listener registered, so later READY reports pause
                    // the player again.
                    if (fragment.userIntendedPause) {
                        player.pause()
                        return
                    }
                    val boundPlayer = holder?.playerView?.player
                    val playerInUse = boundPlayer != null && boundPlayer.playbackState == Player.STATE_READY && boundPlayer.isPlaying
                    if (playerInUse) {
                        player.removeListener(this)
                    }
                }
            }

        }
        player.addListener(listener)
        pendingPlayers.put(player, listener)
        if (holder != null) {
            val view = holder.playerView
            // Clearing the player first makes the view attach it again when it already held this
            // player but the player had been in the released set.
            if (restoreReleasedPlayer && view.player === player) {
                view.setPlayer(null)
            }
            view.setPlayer(player)
        }
        // Example: a view with no player and a non-blank URL shows the thumbnail until the
        // listener changes it.
        if ((!boundToTargetPlayer || restoreReleasedPlayer) && holder != null) {
            holder.setThumbnailVisible(hasValidThumbnail)
        }
    }

}
