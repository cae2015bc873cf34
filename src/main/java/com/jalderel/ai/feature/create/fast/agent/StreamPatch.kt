/*
 * Wraps one message patch as a FastAgentListener value.
 */
package com.jalderel.ai.feature.create.fast.agent

data class StreamPatch(
    val patch: FastAgentMessagePatch
) : FastAgentListener
