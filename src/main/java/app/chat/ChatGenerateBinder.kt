package app.chat

import androidx.recyclerview.widget.LinearLayoutManager
import app.chat.items.ChatGenerateMessage
import app.chat.items.ChatGenerateState
import app.chat.items.ChatMessageAdapter
import app.chat.items.ThinkingItem
import com.jalderel.ai.spec.agent.ChatCommand
import com.jalderel.ai.ui.widgets.chat.ChatGenerateView

/**
 * Binds a generation screen's [ChatGenerateView]: the message list (rendered from a
 * [ChatGenerateState], kept scrolled to the newest message), the send button (a non-blank trimmed
 * input goes to [onSend] and clears the field), the add-image button, and the callbacks the list
 * rows raise (quick-action commands, a tap on the viewport entry, a thinking card's toggle).
 */
class ChatGenerateBinder(
    val rootView: ChatGenerateView,
    private val onSend: (String) -> Unit,
    private val onAttachImage: () -> Unit,
    private val onQuickAction: (ChatCommand) -> Unit,
    private val onViewportTap: () -> Unit,
    private val onThinkingToggle: (String) -> Unit,
) {
    /**
     * The onbeat chat's form: a quick-action command is resubmitted through [onResubmit] and the
     * entry row takes the user back; it has no image attachment or thinking cards.
     */
    constructor(
        rootView: ChatGenerateView,
        onSend: (String) -> Unit,
        onResubmit: (ChatCommand) -> Unit,
        onBack: () -> Unit,
    ) : this(rootView, onSend, {}, onResubmit, onBack, {})

    private val adapter = ChatMessageAdapter(
        onChatCommand = { command -> onQuickAction(command) },
        onToggleExpansion = { message: ChatGenerateMessage -> (message as? ThinkingItem)?.let { onThinkingToggle(it.id) } },
        onEntryClick = { onViewportTap() },
    )

    init {
        rootView.rvMessages.layoutManager = LinearLayoutManager(rootView.context).apply { stackFromEnd = true }
        rootView.rvMessages.adapter = adapter
        rootView.btnInputSend.setOnClickListener {
            val text = rootView.etInput.text?.toString()?.trim().orEmpty()
            if (text.isNotEmpty()) {
                onSend(text)
                rootView.etInput.text?.clear()
            }
        }
        rootView.btnAddImage.setOnClickListener { onAttachImage() }
    }

    /** Shows these messages, as [render] does for a state holding them. */
    fun applyMessages(messages: List<ChatGenerateMessage>) = render(ChatGenerateState(messages))

    /** The state renderer's name for [render]. */
    fun submit(state: ChatGenerateState) = render(state)

    /** Shows the state's messages and scrolls to the last one once the list is updated. */
    fun render(state: ChatGenerateState) {
        adapter.submitList(state.messages) {
            if (adapter.itemCount > 0) rootView.rvMessages.scrollToPosition(adapter.itemCount - 1)
        }
    }
}
