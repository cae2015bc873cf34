package com.jalderel.ai.spec.agent

/**
 * 单条聊天消息。
 */
data class ChatMessage(
    val id: String? = null,
    val role: String? = null,
    val content: String? = null,
    val name: String? = null,
)
