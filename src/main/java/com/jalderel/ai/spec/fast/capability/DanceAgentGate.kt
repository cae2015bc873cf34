/*
 * Compile-time constants: an entry switch set to true and two label strings.
 */
package com.jalderel.ai.spec.fast.capability

object DanceAgentGate {
    const val ENTRY_ENABLED = true
    const val CONVERSATION_LABEL = "Chat"
    const val STORYBOARD_LABEL = "Preview"
}
