package app.chat.items

import android.view.View
import com.jalderel.ai.spec.agent.ChatCommand

/**
 * Sends a chat command for a bubble button: 0 and 2 continue, 1 confirms the cost and continues,
 * 3 continues without memory.
 */
class CommandClickListener(
    private val onChatCommand: (ChatCommand) -> Unit,
    private val code: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        onChatCommand(
            when (code) {
                1 -> ChatCommand.CONFIRM_AND_CONTINUE
                3 -> ChatCommand.CONTINUE_WITHOUT_MEMORY
                else -> ChatCommand.CONTINUE
            },
        )
    }
}
