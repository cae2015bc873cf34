/*
 * Bundles a prompt document with a system prompt and two message ids, and rejects any blank value
 * at construction. promptText serializes the document again on each read instead of storing the
 * text.
 */
package com.jalderel.ai.spec.fast.prompt

data class FastPromptEnhancementRequest(
    val document: PromptDocument,
    val systemPrompt: String,
    val userMessageId: String,
    val systemMessageId: String = SYSTEM_MESSAGE_ID
) {
    init {
        require(systemPrompt.isNotBlank()) { "AI Enhance system prompt must not be blank" }
        // Checks the serialized text, so a document holding only non-persona resources or blank
        // text fails here.
        require(document.serialize().isNotBlank()) { "AI Enhance prompt must not be blank" }
        require(userMessageId.isNotBlank()) { "AI Enhance user message id must not be blank" }
        require(systemMessageId.isNotBlank()) { "AI Enhance system message id must not be blank" }
    }

    val promptText: String
        get() = document.serialize()

    companion object {
        const val SYSTEM_MESSAGE_ID = "1"
    }
}
