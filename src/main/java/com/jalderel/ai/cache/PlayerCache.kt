package com.jalderel.ai.cache

/**
 * The card player pool: the players leased to cards, in least-recently-used order (a lease is
 * moved to the end when it is used), and the driver that creates them.
 */
class PlayerCache(val driver: PlayerDriver) {
    val leases = LinkedHashMap<CardId, PlayerHandle>()

    /** Ends [cardId]'s lease and releases its player on the driver's thread. */
    fun release(cardId: String) {
        val handle = leases.remove(CardId(cardId)) ?: return
        val player = handle.player
        driver.handler.post { player.release() }
    }
}
