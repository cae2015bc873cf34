package com.jalderel.ai.feature.home

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer

/**
 * Owns the player pool and drives playback of the current feed page.
 */
class PlaybackCoordinator(context: Context) {

    val cache = PlayerPool(context)

    /**
     * -1 means no page is current yet.
     */
    var currentIndex: Int = -1

    /**
     * While true, the page behind and the page two steps ahead are
     * prepared as well while the user scrolls.
     */
    var isPreloading: Boolean = false

    var lastPlayTime: Long = 0

    var isFastScrolling: Boolean by this::isPreloading
    var lastSwitchTime: Long by this::lastPlayTime

    fun updateVolumes(muted: Boolean) {
        // Only the current page can be audible. For example, with currentIndex 3 and muted false,
        // the player at 3 gets volume 1 and all others get 0.
        val curr = currentIndex
        cache.activePlayers.forEach { (pos, player) ->
            player.volume = if (!muted && pos == curr) 1f else 0f
        }
    }

    /**
     * Hands every player except the one at [currentIndex], including the
     * idle ones, to the pool's releaser.
     */
    fun releasePlayers() {
        val keep = currentIndex
        val pool = cache
        val idle = pool.idlePlayers
        val active = pool.activePlayers
        // Keys are copied by filter before removal, so the map isn't changed while being iterated.
        val stale = active.keys.filter { it != keep }
        val released = ArrayList<ExoPlayer>()
        for (position in stale) {
            active.remove(position)?.let { released.add(it) }
            pool.preparedUrls.remove(position)
        }
        released.addAll(idle)
        // Cleared so the pool can't hand out players that are queued for release.
        idle.clear()
        val releaser = pool.releaser
        val iterator = released.iterator()
        // With nothing to release, no job is scheduled.
        if (!iterator.hasNext()) return
        releaser.scheduler { releaser.releaseNext(iterator) }
    }

    /**
     * Sets playWhenReady on the player at [currentIndex].
     */
    fun updatePlayWhenReady(shouldPlay: Boolean, shouldSuppress: Boolean) {
        // With no player at currentIndex, nothing changes.
        cache.getPlayer(currentIndex)?.let { it.playWhenReady = shouldPlay && !shouldSuppress }
    }
}
