/*
 * Shows the chat panel and wires it to the shared view model. onCreateView creates the view
 * binding and onDestroyView clears it. onViewCreated builds a ChatGenerateBinder around the chat
 * view, with both send and resubmit forwarding text to sendMessage. It then feeds each messages
 * value into that binder while the view is started.
 */
package com.jalderel.ai.feature.create.onbeat.generation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.chat.ChatGenerateBinder
import adaptive.BackBehavior
import com.jalderel.ai.databinding.FragmentOnbeatChatBinding
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Chat panel of the OnBeat generation flow, backed by the activity-scoped
 * [OnbeatGenerationViewModel].
 */
class OnbeatChatFragment : AdaptiveBaseFragment() {

    /**
     * Activity-scoped, so every fragment of the same activity that asks for it gets this instance
     * and its messages.
     */
    private val viewModel: OnbeatGenerationViewModel by activityViewModel()

    /**
     * Non-null only between onCreateView and onDestroyView; the !! in onViewCreated relies on that
     * order.
     */
    var binding: FragmentOnbeatChatBinding? = null

    private lateinit var chatBinder: ChatGenerateBinder
    /**
     * Reading this before onViewCreated has assigned chatBinder throws, since the backing field is
     * lateinit.
     */
    internal val binder: ChatGenerateBinder get() = chatBinder

    override val backPressPolicy: BackBehavior get() = BackBehavior.PROCEED

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val newBinding = FragmentOnbeatChatBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding the destroyed view hierarchy.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        chatBinder = ChatGenerateBinder(
                rootView = binding!!.chatView,
                onSend = { text -> viewModel.sendMessage(text) },
                onResubmit = { cmd -> viewModel.sendMessage(cmd.text) },
                onBack = { requireActivity().onBackPressedDispatcher.onBackPressed() },
            )

        // Collects the view model's message state while the view is started.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view falls below STARTED and relaunched when it
            // returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.messages.collect { messages -> chatBinder.applyMessages(messages) }
            }
        }
    }
}
