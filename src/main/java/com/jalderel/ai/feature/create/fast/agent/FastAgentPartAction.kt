/*
 * Click action for a credits message part: kind 0 sends a fixed confirmation text through the chat
 * view, and any other kind opens credits recharge, each only when the chat view allows retrying
 * that part.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessagePart

class FastAgentPartAction(
    val context: FastAgentPartContext,
    val messageId: String,
    val part: FastMessagePart.Credits,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val chatView = context.actions.chatView
                if (chatView.canRetryPart(messageId, part.id)) {
                    chatView.onSendText?.invoke("Confirm and Continue")
                }
            }
            else -> {
                val chatView = context.actions.chatView
                if (chatView.canRetryPart(messageId, part.id)) {
                    chatView.onCreditsRecharge?.invoke()
                }
            }
        }
    }
}
