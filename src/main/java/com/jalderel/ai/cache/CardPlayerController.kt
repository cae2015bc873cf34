package com.jalderel.ai.cache

import com.jalderel.ai.cpsm.adapter.AssetFetcher
import com.jalderel.ai.cpsm.adapter.DiskCacheHolder
import com.jalderel.ai.sync.internal.AssetLoader
import com.jalderel.ai.sync.internal.CardPlayerCache
import app.compat.CompatWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Each method only launches and returns; the repository call runs later on Dispatchers.Default.
 */
internal class CardPlayerController(
    config: CacheConfig,
    playerFactory: PlayerDriver,
    l1Cache: CompatWrapper,
    l2Cache: DiskCacheHolder,
    l3Fetcher: AssetFetcher,
) {
    // 单一 Scope：每个调用都 launch 到 CardPlayerCache
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Runs per-card calls one at a time, in the order they were made.
    private val serial = Dispatchers.Default.limitedParallelism(1)

    /**
     * Shares the controller's scope with its AssetLoader, so loads and state updates run in one
     * scope.
     */
    private val repository: CardPlayerCache = CardPlayerCache(
        config = config,
        cache = AssetLoader(l1Cache, l2Cache, l3Fetcher, scope),
        pool = PlayerCache(playerFactory),
        scope = scope,
    )

    fun setPhase(phase: ListPhase) {
        scope.launch { repository.setListPhase(phase) }
    }

    fun setCardVisibility(cardId: String, visible: Boolean) {
        scope.launch(serial) { repository.setOnScreen(cardId, visible) }
    }

    fun setMuted(cardId: String, muted: Boolean) {
        scope.launch { repository.setMuted(cardId, muted) }
    }

    /** The repository, whose per-card flows the card views collect. */
    internal val store: CardPlayerCache get() = repository

    fun applyTemplate(cardId: String, template: TemplateData) {
        // The card's flows exist as soon as it is bound, so its collector finds them.
        repository.prepareFlows(CardId(cardId))
        scope.launch(serial) { repository.registerCard(cardId, template) }
    }

    fun clearCard(cardId: String) {
        scope.launch(serial) { repository.release(cardId) }
    }

    fun removeCard(cardId: String?) {
        // Forwards the card id to the repository as its focused card.
        scope.launch { repository.setFocusedCard(cardId) }
    }

    /** The card's current player: the leased one while it is Ready, else null. */
    fun playerFor(cardId: CardId): Flow<ExoPlayer?> =
        repository.displayStateOf(cardId).map { (it as? CardPlayerState.Ready)?.handle?.player }.distinctUntilChanged()

    fun setSuppressed(suppressed: Boolean) {
        // Suppression is passed on as the repository's scrolling flag.
        scope.launch { repository.setScrolling(suppressed) }
    }
}
