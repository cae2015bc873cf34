/*
 * Dispatches one untyped argument to FastAgentChatView by kind. Kind 0 turns a removed resource
 * node into an asset id, 1 tells whether a document may be sent, and 3 forwards an attachment
 * type. Kind 2 and the default kind sync a document between composer and dialog, sharing the
 * view's suppressPromptChange flag.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.prompt.PromptNode

// Prompt editor callbacks of FastAgentChatView; kind selects which one.
class ChatViewCallback(
    private val view: FastAgentChatView,
    private val kind: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val c = view
        val arg1 = p1
        return when (kind) {
            0 -> {
                val resource = arg1 as PromptNode.Resource
                // Only ids prefixed with storyboard-attachment: yield an asset id. For example,
                // storyboard-attachment:a1 gives a1, while any other id gives an empty string,
                // becomes null and skips the callback.
                val asset = resource.id.substringAfter("storyboard-attachment:", "")
                    .takeIf(String::isNotEmpty)
                asset?.let { c.onAttachmentRemoved?.invoke(it) }
                Unit
            }
            1 -> {
                val document = (arg1 as PromptDocument)
                // Sending is allowed only while interaction is unlocked and the serialized
                // document passes schema v1 validation.
                !c.interactionLocked && c.canSendText(document.serialize())
            }
            2 -> {
                val document = arg1 as PromptDocument
                if (!c.suppressPromptChange) {
                    // Raising the flag around setDocument makes any re-entrant call that checks it
                    // skip its push, avoiding an update loop.
                    c.suppressPromptChange = true
                    c.composer.setDocument(document)
                    c.suppressPromptChange = false
                    c.sendButton.isEnabled = !c.interactionLocked && c.canSendText(document.serialize())
                    c.onPromptChanged?.invoke(document)
                }
                Unit
            }
            3 -> {
                val type = arg1 as FastAttachmentType
                c.onAttachmentRequested?.invoke(type)
                Unit
            }
            else -> {
                val document = arg1 as PromptDocument
                // Send state is refreshed even while suppressed; only the dialog push below is
                // skipped.
                c.sendButton.isEnabled = !c.interactionLocked && c.canSendText(document.serialize())
                if (!c.suppressPromptChange) {
                    c.fullscreenDialog?.setDocumentAndOptions(document, c.promptResources)
                }
                c.onPromptChanged?.invoke(document)
                Unit
            }
        }
    }
}
