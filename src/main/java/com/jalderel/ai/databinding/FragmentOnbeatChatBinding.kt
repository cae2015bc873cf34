/*
 * Inflates the onbeat chat fragment and holds its root and ChatGenerateView, adding the root to
 * parent only on request.
 */
package com.jalderel.ai.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.chat.ChatGenerateView

/** View binding of fragment_onbeat_chat: the onbeat generation chat view. */
class FragmentOnbeatChatBinding(
    private val rootView: View,
    val chatView: ChatGenerateView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOnbeatChatBinding {
            // parent supplies only layout params here; attaching waits for the check below, so v
            // rather than parent is the returned root.
            val v = inflater.inflate(R.layout.fragment_onbeat_chat, parent, false)
            if (attachToParent) parent?.addView(v)
            return FragmentOnbeatChatBinding(v, v.findViewById(R.id.chatView))
        }
    }
}
