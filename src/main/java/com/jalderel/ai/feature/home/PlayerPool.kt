/*
 * Keeps a small set of ExoPlayer instances keyed by list index, so that items near the current one
 * have prepared, paused players. preparePlayer takes an idle player first, builds a new one while
 * under maxPlayers, and otherwise takes the player farthest from the requested index. Before
 * reusing that player, it saves the player's position under its URL, so a later non-restart
 * prepare of that URL resumes there. All players read through one process-wide SimpleCache, which
 * precache also fills. clear parks players for reuse, while releaseAll empties every map and hands
 * all players to the release queue's scheduler.
 */
package com.jalderel.ai.feature.home

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.extractor.DefaultExtractorsFactory
import com.jalderel.ai.SwitchLambda
import java.io.File
import java.util.concurrent.Executors
import kotlin.math.abs

class PlayerPool(val context: Context) {
    /**
     * memoryClass is the per-app heap limit in MB, so a 256 MB or larger heap allows 5 players and
     * anything smaller allows 3.
     */
    val maxPlayers = if ((context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass >= 256) 5 else 3
    val activePlayers: MutableMap<Int, ExoPlayer> = mutableMapOf()
    /**
     * Players stopped by clear wait here and are reused before any new player is built.
     */
    val pendingPlayers = ArrayDeque<ExoPlayer>()
    /**
     * The URL bound to each active index, used to key the saved position when that index's player
     * is taken away.
     */
    val urlsByIndex: MutableMap<Int, String> = HashMap()
    /**
     * Positions keyed by URL; preparePlayer removes an entry when it uses it, so each saved
     * position resumes playback at most once.
     */
    val resumePositions: MutableMap<String, Long> = HashMap()
    val trackSelectorFactory: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    val mediaSourceFactory: CacheDataSource.Factory = CacheDataSource.Factory().run {
        setCache(
            sharedCache ?: synchronized(cacheLock) {
                sharedCache ?: createSharedCache(context).also { sharedCache = it }
            }
        )
        setUpstreamDataSourceFactory(DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory()))
        // After a cache read error, the rest of that request reads from upstream instead of
        // failing.
        setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    val releaseExecutor = Executors.newSingleThreadExecutor(PrefetchThreadFactory())
    val releasedPlayers = HashSet<ExoPlayer>()

    val mainHandler = Handler(Looper.getMainLooper())
    val playerQueue = IncrementalReleaseQueue(SwitchLambda(this, 21))

    val idlePlayers get() = pendingPlayers
    val preparedUrls get() = urlsByIndex
    val savedPositions get() = resumePositions
    val executor get() = releaseExecutor
    val releaser get() = playerQueue

    /** Writes the first part of [url] into the shared disk cache; runs on [executor]. */
    fun precache(url: String) {
        // Only the first PRECACHE_BYTES (524,288 bytes) of the URL are requested.
        val spec = DataSpec.Builder().setUri(url).setLength(PRECACHE_BYTES).build()
        // CacheWriter.cache blocks until the range is written; runCatching swallows network or
        // cache failures so precache never throws.
        runCatching { CacheWriter(mediaSourceFactory.createDataSource(), spec, null, null).cache() }
    }

    /** Stops every active player and keeps it for reuse, so a new list starts from no players. */
    fun clear() {
        // resumePositions is left intact here, so saved positions survive into the next list.
        for (player in activePlayers.values) {
            player.stop()
            player.clearMediaItems()
            pendingPlayers.addLast(player)
        }
        activePlayers.clear()
        urlsByIndex.clear()
    }

    fun getPlayer(index: Int): ExoPlayer? {
        return activePlayers[index]
    }

    fun preparePlayer(index: Int, url: String, restart: Boolean) {
        // An index that already has a player keeps it and its media, even when url differs.
        if (activePlayers[index] != null) {
            return
        }
        val player: ExoPlayer
        if (pendingPlayers.isNotEmpty()) {
            // Idle players are taken oldest first.
            player = pendingPlayers.removeAt(0)
        } else {
            // When the pool is full, reuse the player farthest from the requested index
            val farthestIndex = if (activePlayers.size >= maxPlayers) {
                // Example: keys {2,3,4,5,6} with maxPlayers 5 and index 9 give distances
                // 7,6,5,4,3, so the player at key 2 is reused; on a tie, the key met first in
                // insertion order wins.
                activePlayers.keys.maxByOrNull { abs(it - index) }
            } else {
                null
            }
            if (farthestIndex != null) {
                // The key was just read from the map, so remove returns a player here.
                player = activePlayers.remove(farthestIndex)!!
                val previousUrl = urlsByIndex.remove(farthestIndex)
                if (previousUrl != null) {
                    resumePositions[previousUrl] = player.currentPosition
                }
                player.stop()
                player.clearMediaItems()
                // Detaches the old item's surface so the reused player stops rendering into it.
                player.clearVideoSurface()
                releasedPlayers.add(player)
            } else {
                val sourceFactory = DefaultMediaSourceFactory(mediaSourceFactory, DefaultExtractorsFactory())
                // 15 to 30 s of media are kept buffered, playback may start after 1.2 s, and after
                // a rebuffer it may resume after 1 s.
                val loadControl = DefaultLoadControl.Builder()
                    .setBufferDurationsMs(15000, 30000, 1200, 1000)
                    .build()
                // Passing true makes the player manage audio focus, and handling noisy audio
                // pauses playback when the headphones are unplugged.
                player = ExoPlayer.Builder(context)
                    .setAudioAttributes(
                        AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(),
                        true
                    )
                    .setHandleAudioBecomingNoisy(true)
                    .setLoadControl(loadControl)
                    .setMediaSourceFactory(sourceFactory)
                    .setBandwidthMeter(trackSelectorFactory)
                    .build()
                player.repeatMode = Player.REPEAT_MODE_ONE
            }
        }
        activePlayers[index] = player
        urlsByIndex[index] = url
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        // Resume from the saved position unless a restart was requested
        var startPosition = 0L
        if (!restart) {
            // With restart true, any saved position for url is left in place rather than consumed;
            // otherwise it is consumed and the player seeks there.
            val savedPosition = resumePositions.remove(url)
            if (savedPosition != null) {
                startPosition = savedPosition
            }
        }
        player.seekTo(startPosition)
        // Players end prepared at the start position but paused; the caller starts playback.
        player.playWhenReady = false
    }

    fun releaseAll() {
        // Snapshot taken before the collections are cleared below.
        val players = activePlayers.values.toList() + pendingPlayers.toList()
        activePlayers.clear()
        pendingPlayers.clear()
        urlsByIndex.clear()
        resumePositions.clear()
        releasedPlayers.clear()
        // Players are handed to the queue's scheduler and released one after another
        val iterator = players.iterator()
        if (!iterator.hasNext()) {
            return
        }
        // The scheduler receives a ReleaseNextStep holding the queue and the iterator; with no
        // players, nothing is scheduled.
        playerQueue.scheduler.invoke(ReleaseNextStep(playerQueue, iterator))
    }

    companion object {
        /**
         * Volatile so that the unlocked read in the pool's initializer sees a cache fully built on
         * another thread.
         */
        @Volatile
        var sharedCache: SimpleCache? = null

        val cacheLock = Any()

        private const val PRECACHE_BYTES = 512L * 1024

        /**
         * NoOpCacheEvictor never evicts entries; the application context keeps the cache from
         * holding a shorter-lived context.
         */
        private fun createSharedCache(context: Context): SimpleCache {
            val appContext = context.applicationContext
            return SimpleCache(
                File(appContext.cacheDir, "media3_video_cache"),
                NoOpCacheEvictor(),
                StandaloneDatabaseProvider(appContext)
            )
        }
    }

}
