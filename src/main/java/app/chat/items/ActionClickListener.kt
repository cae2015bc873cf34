package app.chat.items

import android.view.View

/**
 * Hands the bound [message] to [action] on a tap (kind 0: the thinking header toggles expansion).
 */
class ActionClickListener(
    private val kind: Int,
    private val action: (ChatGenerateMessage) -> Unit,
    private val message: ChatGenerateMessage,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        action(message)
    }
}
