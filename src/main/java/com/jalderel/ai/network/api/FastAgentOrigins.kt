/*
 * Names the agent origins for each environment and resolves them per kind through the test set.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.spec.fast.agent.FastAgentKind

/** Fast Agent origins by environment. */
public object FastAgentOrigins {
    public const val STORYBOARD: String = "https://da-test-api.example/"
    public const val STORYBOARD_PRODUCTION: String = "https://da-api.example/"
    public const val DANCE: String = "https://dance-agent-test-api.example/"
    public const val DANCE_PRODUCTION: String = "https://dance-agent-api.example/"

    /**
     * Only the non-production constants are wired in here, so forKind returns STORYBOARD or DANCE
     * and never a production origin.
     */
    public val test: FastAgentOriginSet =
        FastAgentOriginSet(
            storyboard = STORYBOARD,
            dance = DANCE,
        )

    public fun forKind(kind: FastAgentKind): String = test.forKind(kind)
}
