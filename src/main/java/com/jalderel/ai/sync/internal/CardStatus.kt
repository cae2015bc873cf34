package com.jalderel.ai.sync.internal

import com.jalderel.ai.cache.LoadStage
import com.jalderel.ai.cache.PlayerError

/** Load status of one card's asset. */
internal sealed class CardStatus {
    object Idle : CardStatus()

    data class Loading(val stage: LoadStage) : CardStatus()

    object Ready : CardStatus()

    data class Failed(val error: PlayerError, val retryable: Boolean) : CardStatus()
}

/** Eviction class of a leased card, in the order cards give up their player at the pool's cap. */
internal enum class EvictCategory { OffscreenSuppressed, OtherSuppressed, ReadyUnselected }

/** The tier an asset came from: memory, disk or network. */
enum class AssetSource { L1, L2, Network }
