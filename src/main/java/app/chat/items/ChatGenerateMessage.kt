package app.chat.items

/**
 * One row of the generation chat. Each subtype has its own bubble in [ChatMessageAdapter]; rows
 * with the same [id] are the same row.
 */
abstract class ChatGenerateMessage {
    abstract val id: String
}

/** The same row type under the name the chat state and view models use. */
typealias ChatMessage2 = ChatGenerateMessage

/**
 * Agent rows that ask the user to act (continue, confirm a cost, retry); a finished read-only
 * session hides them.
 */
abstract class AgentMessage : ChatGenerateMessage()
