/*
 * Holds an activity indicator state together with a flag to scroll to the latest message.
 */
package com.jalderel.ai.feature.create.fast.agent

internal data class FastConversationContentDecision(
    val state: ActivityIndicatorState,
    val scrollToLatest: Boolean,
)
