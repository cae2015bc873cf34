package com.jalderel.ai.cache

/** What a card's player shows; CardPlayerCache publishes one per card. */
sealed class CardPlayerState {
    object None : CardPlayerState()

    data class Loading(val stage: LoadStage) : CardPlayerState()

    data class Ready(val handle: PlayerHandle, val volume: Float) : CardPlayerState()

    data class Suppressed(val reason: SuppressReason) : CardPlayerState()

    data class Failed(val error: PlayerError, val retryable: Boolean) : CardPlayerState()
}

/** Why a card that could play is held back. */
enum class SuppressReason { Offscreen, Scrolling, AnimationEntering, AnimationLeaving }

/** Where the list is in its enter/leave animation; players start only while Settled. */
enum class ListPhase { Entering, Settled, Leaving }

/** The cache tier a card is loading from. */
enum class LoadStage { CacheL2 }

/** Why a card's player failed. */
sealed class PlayerError

/** A card's leased player: the player, its card and the driver whose thread runs it. */
typealias PlayerHandle = PlayerVolumeController
