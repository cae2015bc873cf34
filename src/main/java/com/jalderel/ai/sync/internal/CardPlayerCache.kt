/*
 * Tracks each card's entry (status, visibility, mute flag and an optional player handle) and
 * publishes a display-state flow and a mute flow per card for the card views. Each suspend call
 * takes the mutex and changes one entry or a list-wide flag (list phase, scrolling, focused card).
 * Most then rerun loading and player assignment for that card, or for every card after a list-wide
 * change. tryCacheLoad moves Idle cards toward Ready, and a background load writes its result back
 * under the same mutex. assignPlayer leases, keeps or frees a pool player, derives the card's
 * CardPlayerState and posts play, pause or volume changes to the player's handler thread.
 */
package com.jalderel.ai.sync.internal

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.jalderel.ai.cache.CacheConfig
import com.jalderel.ai.cache.CardId
import com.jalderel.ai.cache.CardPlayerState
import com.jalderel.ai.cache.ListPhase
import com.jalderel.ai.cache.LoadStage
import com.jalderel.ai.cache.PlayerHandle
import com.jalderel.ai.cache.SuppressReason
import com.jalderel.ai.cache.TemplateData
import com.jalderel.ai.cache.PlayerCache
import androidx.collection.LruCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch

/**
 * Card-level player cache. Owns the per-card entries and their observable projections.
 *
 * Every mutating call is serialized with a [Mutex] and ends by recomputing the affected cards'
 * display state and applying the resulting player transitions.
 */
internal class CardPlayerCache(
    config: CacheConfig,
    private val cache: AssetLoader,
    private val pool: PlayerCache,
    private val scope: CoroutineScope,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) {
    // Guards entries and the three list-wide fields below; the background load in tryCacheLoad
    // takes it before writing back.
    private val mutex = Mutex()
    private val entries = ConcurrentHashMap<CardId, CardEntry>()

    // Observable per-card projections, written under the mutex.
    private val displayStates = ConcurrentHashMap<CardId, MutableStateFlow<CardPlayerState>>()
    private val mutedFlows = ConcurrentHashMap<CardId, MutableStateFlow<Boolean>>()

    // These three fields feed the suppress reason and the on-screen test in assignPlayer. Their
    // setters refresh every card, but only when the value actually changes.
    private var listPhase: ListPhase = ListPhase.Settled
    private var scrolling: Boolean = false
    private var focusedCardId: CardId? = null

    // Tears down everything tied to an entry: the player is stopped on its driver thread and its
    // lease returned to the pool, the cached asset for the url is dropped, and any in-flight load
    // for it is cancelled. Called by registerCard when the url changes and by release.
    private fun disposeEntry(entry: CardEntry) {
        val handle = entry.handle
        if (handle != null) {
            val player = handle.player
            handle.driver.handler.post { player.stop() }
            pool.release(entry.cardId)
        }
        val memoryCache = cache.l1
        synchronized(memoryCache) {
            @Suppress("UNCHECKED_CAST") (memoryCache.target as LruCache<String, Any>).remove(entry.template.url)
        }
        cache.inFlight.remove(entry.template.url)?.cancel()
    }

    // ========== L2 ==========

    private fun tryCacheLoad(cardId: CardId) {
        // Loading starts only for an Idle card that is visible while the list is Settled.
        // Scrolling does not block it; it only blocks player assignment.
        val entry = entries[cardId] ?: return
        if (entry.status !is CardStatus.Idle) return
        if (!entry.visible || listPhase != ListPhase.Settled) return
        val url = entry.template.url
        // An asset already available for the url makes the card Ready at once, so the caller's
        // following assignPlayer can lease a player in the same call.
        if (cache.l1.getAsset(url) != null) {
            entries[cardId] = entry.copy(status = CardStatus.Ready)
            return
        }
        // Marking Loading before the launch makes later calls, such as the next refreshAll, skip
        // this card instead of starting a second load.
        entries[cardId] = entry.copy(
            status = CardStatus.Loading(LoadStage.CacheL2),
        )
        scope.launch {
            // Load the asset through the cache, then refresh the card if it still waits for this url.
            val asset = cache.load(url).second
            mutex.withLock {
                val current = entries[cardId] ?: return@withLock
                // Drops a stale result. If registerCard switched the url, or reset the card to
                // Idle while the load ran, the outcome no longer belongs to this entry.
                if (current.template.url != url || current.status !is CardStatus.Loading) return@withLock
                // A null asset returns the card to Idle, so a later visibility or phase change can
                // try again.
                entries[cardId] = current.copy(status = if (asset != null) CardStatus.Ready else CardStatus.Idle)
                assignPlayer(cardId)
            }
        }
    }

    // ========== resolve + assignPlayer ==========

    // Eviction class of a leased card; null keeps its player.
    private fun categorize(cardId: CardId): EvictCategory? =
        when (val display = displayStates[cardId]?.value) {
            // A card with no display flow counts as offscreen, the first category evicted.
            null -> EvictCategory.OffscreenSuppressed
            is CardPlayerState.Suppressed ->
                if (display.reason == SuppressReason.Offscreen) EvictCategory.OffscreenSuppressed
                else EvictCategory.OtherSuppressed
            is CardPlayerState.Ready ->
                if (focusedCardId != cardId) EvictCategory.ReadyUnselected else null
            else -> null
        }

    // Reconciles one card's lease with its status and the on-screen test, stores the entry, then
    // derives and publishes its display state. Runs under the mutex from every caller.
    private fun assignPlayer(cardId: CardId) {
        val leases = pool.leases
        var entry = entries[cardId] ?: return
        val status = entry.status
        val oldDisplay = displayStates[cardId]?.value ?: CardPlayerState.None
        // suppressed is true exactly when the status is Ready; the asset is looked up only in that
        // case.
        val suppressed = status is CardStatus.Ready
        val asset = if (suppressed) cache.l1.getAsset(entry.template.url) else null
        val entryId = entry.cardId
        val handle = entry.handle
        // A card counts as on screen only if it is visible, the list is Settled and it is not
        // scrolling.
        val inScreen = entry.visible && listPhase == ListPhase.Settled && !scrolling

        when {
            suppressed && inScreen && handle == null -> {
                // Lease a player, evicting the least-important other card if at the cap of 10.
                val driver = pool.driver
                val handler = driver.handler
                val key = CardId(entryId)
                var leased = leases[key]
                // The card still holds a lease in the pool; re-inserting it puts it last, as the
                // most recently used.
                if (leased != null) {
                    leases.remove(key)?.let { leases[key] = it }
                } else if (leases.size >= 10) {
                    // Categories are tried in order, and within each the first other key in lease
                    // order wins. If nothing matches any category, leased stays null, and the
                    // Ready card is shown as Suppressed(Offscreen) further down.
                    for (category in listOf(
                        EvictCategory.OffscreenSuppressed,
                        EvictCategory.OtherSuppressed,
                        EvictCategory.ReadyUnselected,
                    )) {
                        val victim = leases.keys.firstOrNull {
                            it.value != entryId && categorize(it) == category
                        } ?: continue
                        // The victim's player is not released: it is stopped, its entry loses the
                        // handle, and the same player is re-leased to this card.
                        val victimHandle = leases.remove(victim) ?: continue
                        entries[victim]?.let { entries[victim] = it.copy(handle = null) }
                        val player = victimHandle.player
                        handler.post { player.stop() }
                        leased = PlayerHandle(player, entryId, driver)
                        leases[key] = leased
                        break
                    }
                } else {
                    // Create the player on the driver's thread and wait for it.
                    var created: ExoPlayer? = null
                    // The latch blocks this call until the driver thread has run createPlayer, so
                    // created is set before it is read.
                    val latch = CountDownLatch(1)
                    handler.post {
                        created = driver.createPlayer()
                        latch.countDown()
                    }
                    latch.await()
                    val player = created!!
                    leased = PlayerHandle(player, entryId, driver)
                    leases[key] = leased
                }
                if (leased != null) {
                    if (asset != null) {
                        val player = leased.player
                        val localPath = asset.localPath
                        // A local copy is used only if the path is set and the file exists;
                        // otherwise the asset's url is parsed. For example, a localPath whose file
                        // was deleted falls back to the remote url.
                        val file = if (localPath != null) File(localPath) else null
                        val mediaItem = MediaItem.fromUri(
                            if (file != null && file.exists()) Uri.fromFile(file) else Uri.parse(asset.url),
                        )
                        // These posts go to the same handler as the later play call, so the media
                        // item is set and prepared before playback starts.
                        leased.driver.handler.post {
                            player.setMediaItem(mediaItem)
                            player.prepare()
                        }
                    }
                    entry = entry.copy(handle = leased)
                }
            }
            // A Ready card that is off screen keeps its lease unchanged, which leaves it available
            // as an eviction candidate.
            suppressed && handle != null -> {
                // A visible card keeps its lease as the most recently used one.
                if (inScreen) {
                    val key = CardId(entryId)
                    leases.remove(key)?.let { leases[key] = it }
                }
            }
            // Any status other than Ready gives the player back: stopped on its thread, released
            // to the pool, handle cleared.
            !suppressed && handle != null -> {
                // Back to a non-ready status: stop the player and free the lease.
                val player = handle.player
                handle.driver.handler.post { player.stop() }
                pool.release(entryId)
                entry = entry.copy(handle = null)
            }
        }
        val currentHandle = entry.handle
        val currentStatus = entry.status
        // The entry is stored before the display is derived, so the result reflects the handle
        // just leased or cleared.
        entries[cardId] = entry

        val input = ComputeInput(
            card = entry,
            listPhase = listPhase,
            scrolling = scrolling,
            focusedCardId = focusedCardId,
            slotHeld = currentHandle != null || leases.size < 10,
        )
        // Failed bypasses the suppress reasons and carries the error and retry flag straight
        // through.
        val display: CardPlayerState = if (currentStatus is CardStatus.Failed) {
            CardPlayerState.Failed(currentStatus.error, currentStatus.retryable)
        } else {
            // The first matching reason wins, in this order. A card that is scrolling and also
            // invisible shows Scrolling, not Offscreen.
            val reason = when {
                input.listPhase == ListPhase.Entering -> SuppressReason.AnimationEntering
                input.listPhase == ListPhase.Leaving -> SuppressReason.AnimationLeaving
                input.scrolling -> SuppressReason.Scrolling
                !input.card.visible -> SuppressReason.Offscreen
                else -> null
            }
            when (currentStatus) {
                CardStatus.Idle ->
                    if (reason != null) CardPlayerState.Suppressed(reason) else CardPlayerState.None
                is CardStatus.Loading ->
                    if (reason != null) CardPlayerState.Suppressed(reason)
                    else CardPlayerState.Loading(LoadStage.CacheL2)
                CardStatus.Ready -> when {
                    reason != null -> CardPlayerState.Suppressed(reason)
                    // A Ready, on-screen card that got no player, for example because no eviction
                    // victim was found, is still shown as offscreen.
                    currentHandle == null -> CardPlayerState.Suppressed(SuppressReason.Offscreen)
                    else -> {
                        val focused = input.focusedCardId?.value == input.card.cardId
                        // Volume is 1 only for the focused, unmuted card; every other case yields
                        // 0.
                        val volume = if (input.card.muted) 0f else if (focused) 1f else 0f.coerceIn(0f, 1f)
                        CardPlayerState.Ready(currentHandle, volume)
                    }
                }
                is CardStatus.Failed -> error("unreachable")
            }
        }

        // Apply the player transition between the previous and the new display state.
        if (currentHandle != null) {
            val player = currentHandle.player
            val handler = currentHandle.driver.handler
            when {
                // Ready to Ready only adjusts volume. Entering Ready starts playback and sets the
                // volume. Leaving Ready pauses the player but keeps the lease.
                oldDisplay is CardPlayerState.Ready && display is CardPlayerState.Ready -> {
                    if (oldDisplay.volume != display.volume) currentHandle.setVolume(display.volume)
                }
                display is CardPlayerState.Ready -> { // enter Ready (new or reused handle)
                    handler.post { player.play() }
                    currentHandle.setVolume(display.volume)
                }
                oldDisplay is CardPlayerState.Ready -> { // leave Ready
                    handler.post { player.pause() }
                }
            }
        }

        // Publish the projection.
        displayStates[cardId]?.value = display
    }

    // ========== full view-state refresh (stage transitions + viewport changes) ==========

    private fun refreshAll() {
        // All cards get the load pass first, so a card that turns Ready synchronously also gets a
        // player in the same refresh. Keys are snapshotted before iterating.
        entries.keys.toList().forEach { tryCacheLoad(it) }
        entries.keys.toList().forEach { assignPlayer(it) }
    }

    // ========== callbacks ==========

    /**
     * Insert or update a card: if the url is unchanged and status is not Idle, no-op; otherwise
     * dispose or update in place, then refresh the owned entry and projection.
     */
    suspend fun registerCard(
        cardId: String,
        template: TemplateData,
    ) = mutex.withLock {
        val id = CardId(cardId)
        val existing = entries[id]
        // The same url on a card that is already loading, ready or failed is left untouched, so
        // rebinding a view does not restart its load.
        if (existing != null && existing.status !is CardStatus.Idle &&
            existing.template.url == template.url
        ) {
            return@withLock
        }
        // A new url on a non-Idle card discards the old player and asset, and restarts the card
        // from Idle with a fresh observation time.
        if (existing != null && existing.status !is CardStatus.Idle) {
            disposeEntry(existing)
            entries[id] = existing.copy(
                template = template,
                status = CardStatus.Idle,
                handle = null,
                lastObservedAt = nowMillis(),
            )
        } else if (existing != null) {
            // An Idle card only swaps its template, keeping visibility, mute and handle.
            entries[id] = existing.copy(template = template)
        } else {
            entries[id] = CardEntry(cardId = cardId, template = template, lastObservedAt = nowMillis())
            // putIfAbsent keeps flows already made by prepareFlows or displayStateOf, so views
            // collecting them stay attached.
            displayStates.putIfAbsent(id, MutableStateFlow<CardPlayerState>(CardPlayerState.None))
            // Cards start muted.
            mutedFlows.putIfAbsent(id, MutableStateFlow(true))
        }
        tryCacheLoad(id)
        assignPlayer(id)
    }

    /** The cards' display and mute flows, as the card views read them. */
    val stateFlows: Map<CardId, StateFlow<CardPlayerState>> get() = displayStates
    // The mutable flows are exposed as read-only views of the same maps, so new cards appear in
    // them as they are added.
    val secondaryFlows: Map<CardId, StateFlow<Boolean>> get() = mutedFlows

    /** Makes a card's display and mute flows at bind time, before registerCard runs, keeping any that exist. */
    fun prepareFlows(id: CardId) {
        displayStates.putIfAbsent(id, MutableStateFlow<CardPlayerState>(CardPlayerState.None))
        mutedFlows.putIfAbsent(id, MutableStateFlow(true))
    }

    /** The card's display state flow, made on first request in the same form registerCard makes. */
    fun displayStateOf(cardId: CardId): MutableStateFlow<CardPlayerState> =
        displayStates.getOrPut(cardId) { MutableStateFlow<CardPlayerState>(CardPlayerState.None) }

    // Changing the phase refreshes every card, since Entering and Leaving suppress all of them and
    // Settled gates loading.
    suspend fun setListPhase(phase: ListPhase) = mutex.withLock {
        if (listPhase == phase) return@withLock
        listPhase = phase
        refreshAll()
    }

    // A mute change affects only this card's volume, so only it is reassigned.
    suspend fun setMuted(cardId: String, muted: Boolean) = mutex.withLock {
        val id = CardId(cardId)
        val entry = entries[id] ?: return@withLock
        if (entry.muted == muted) return@withLock
        entries[id] = entry.copy(muted = muted)
        assignPlayer(id)
    }

    suspend fun setScrolling(value: Boolean) = mutex.withLock {
        if (scrolling == value) return@withLock
        scrolling = value
        refreshAll()
    }

    suspend fun setFocusedCard(cardId: String?) = mutex.withLock {
        // The new id is compared as a string against the current focused value, and null clears
        // the focus.
        if (focusedCardId?.value == cardId) return@withLock
        focusedCardId = cardId?.let { CardId(it) }
        refreshAll()
    }

    // lastObservedAt moves forward only when the card becomes visible; hiding it keeps the old
    // time.
    suspend fun setOnScreen(cardId: String, onScreen: Boolean) = mutex.withLock {
        val id = CardId(cardId)
        val entry = entries[id] ?: return@withLock
        if (entry.visible == onScreen) return@withLock
        entries[id] = entry.copy(
            visible = onScreen,
            lastObservedAt = if (onScreen) nowMillis() else entry.lastObservedAt,
        )
        tryCacheLoad(id)
        assignPlayer(id)
    }

    suspend fun release(cardId: String): Unit = mutex.withLock {
        val id = CardId(cardId)
        // An unknown card is a no-op, and any flows made for it in advance stay in place.
        val entry = entries.remove(id) ?: return@withLock
        disposeEntry(entry)
        // Collectors of the mute flow see false as its last value before the flow is dropped. A
        // later prepareFlows or displayStateOf for the id creates fresh flows.
        mutedFlows[id]?.value = false
        displayStates.remove(id)
        mutedFlows.remove(id)
    }

}
