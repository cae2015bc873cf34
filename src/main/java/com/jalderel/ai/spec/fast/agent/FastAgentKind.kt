/*
 * Distinguishes the two agent kinds; only DANCE refreshes while idle without a stream.
 */
package com.jalderel.ai.spec.fast.agent

enum class FastAgentKind {
    STORYBOARD,
    DANCE,
}
