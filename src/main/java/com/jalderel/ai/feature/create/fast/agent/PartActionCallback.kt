package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessagePart

/**
 * A tap handler for one review card button: action 0 sends "approve", any other focuses the
 * composer and requests changes. Both only act while the chat view still allows acting on the part.
 */
class PartActionCallback(
    val owner: FastAgentActivityView,
    val messageId: String,
    val section: FastMessagePart.Review,
    val actionId: Int,
) : () -> Unit {
    /**
     * Action 0 approves the card. Any other id focuses the composer and asks for changes.
     */
    override operator fun invoke() {
        when (actionId) {
            0 -> submit("approve")
            else -> {
                val view = owner.chatView
                // The check runs at tap time, so a card that has gone stale since it was drawn
                // does nothing.
                if (view.canRetryPart(messageId, section.id)) {
                    view.composer.editor.requestFocus()
                    view.onRequestChanges?.invoke()
                }
            }
        }
    }

    /**
     * Sends [feedback] through the chat view when the part can still be acted on.
     */
    private fun submit(feedback: String) {
        val view = owner.chatView
        if (view.canRetryPart(messageId, section.id)) {
            view.onSendText?.invoke(feedback)
        }
    }
}
