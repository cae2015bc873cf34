/*
 * Decides, from stream state and timestamps, whether a periodic tick should refresh agent data.
 */
package com.jalderel.ai.spec.fast.agent

internal object FastAgentHeartbeatPolicy {
    const val TICK_MS = 5_000L
    const val ACTIVE_STALE_MS = 15_000L
    const val DANCE_IDLE_MS = 30_000L

    fun shouldRefresh(
        agentKind: FastAgentKind,
        pageActive: Boolean,
        hasActiveStream: Boolean,
        streamHealthy: Boolean,
        nowMs: Long,
        lastActivityMs: Long,
        lastRefreshMs: Long,
    ): Boolean {
        // Inactive pages and healthy live streams never refresh.
        if (!pageActive || hasActiveStream && streamHealthy) return false
        // Idle time counts from the later timestamp; e.g. now 40000, activity 10000, refresh 20000
        // gives 20000, stale only with a stream.
        val idleMs = nowMs - maxOf(lastActivityMs, lastRefreshMs)
        return if (hasActiveStream) {
            idleMs >= ACTIVE_STALE_MS
        } else {
            agentKind == FastAgentKind.DANCE && idleMs >= DANCE_IDLE_MS
        }
    }
}
