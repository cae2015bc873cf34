/*
 * Holds one origin per agent kind, rejects blank values at construction, and maps a kind to its
 * origin.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.spec.fast.agent.FastAgentKind

/** Fast Agent origins per agent kind. */
public data class FastAgentOriginSet(
    public val storyboard: String,
    public val dance: String,
) {
    init {
        require(storyboard.isNotBlank()) { "storyboard origin must not be blank" }
        require(dance.isNotBlank()) { "dance origin must not be blank" }
    }

    /**
     * The when has no else branch, so a new FastAgentKind value will not compile until it gets a
     * branch here.
     */
    public fun forKind(kind: FastAgentKind): String =
        when (kind) {
            FastAgentKind.STORYBOARD -> storyboard
            FastAgentKind.DANCE -> dance
        }
}
