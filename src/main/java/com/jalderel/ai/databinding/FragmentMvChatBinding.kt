package com.jalderel.ai.databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatView
import com.jalderel.ai.ui.widgets.chat.ChatGenerateView

/** Views of fragment_mv_chat: the MV chat and the Fast agent chat shown in its place in Fast Mode. */
class FragmentMvChatBinding private constructor(
    private val rootView: View,
    val chatView: ChatGenerateView,
    val fastChatView: FastAgentChatView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /** Throws NullPointerException naming the first view the layout lacks. */
        @JvmStatic
        fun bind(view: View): FragmentMvChatBinding {
            val chatView = view.findViewById<ChatGenerateView>(R.id.chatView)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.chatView))
            val fastChatView = view.findViewById<FastAgentChatView>(R.id.fastChatView)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.fastChatView))
            return FragmentMvChatBinding(view, chatView, fastChatView)
        }
    }
}
