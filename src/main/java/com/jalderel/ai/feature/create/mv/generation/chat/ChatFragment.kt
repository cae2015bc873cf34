/*
 * Hosts the generation chat in one of two modes, chosen by the "fast_mode" argument: the Fast
 * agent chat backed by FastAgentSessionViewModel, or the MV chat backed by
 * MvAgentGenerationViewModel. Both view models are scoped to the activity, so their state is
 * shared with sibling fragments. onCreateView reads the arguments, and onViewCreated wires the
 * chosen view's callbacks and collects view-model flows for as long as the view lives. Picked
 * media takes one of two routes: in MV mode the image bytes are read here and the send is started
 * on the view model, while in Fast mode files are staged through AttachmentStager and uploaded.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.chat.ChatGenerateBinder
import app.chat.items.ChatGenerateState
import app.chat.items.LoadingItem
import app.chat.items.ThinkingItem
import app.chat.items.UserItem
import com.jalderel.ai.R
import com.jalderel.ai.databinding.FragmentMvChatBinding
import com.jalderel.ai.feature.create.fast.agent.AttachmentStager
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionViewModel
import com.jalderel.ai.feature.create.fast.final_.UpgradePromptChecker
import com.jalderel.ai.feature.create.mv.generation.ActiveTab
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationViewModel
import com.jalderel.ai.feature.create.mv.generation.MvStage
import com.jalderel.ai.feature.create.mv.generation.markDisconnectedStateAction
import com.jalderel.ai.feature.create.mv.generation.sendChatCommandFlow
import com.jalderel.ai.feature.create.mv.generation.sendWithImagesCoroutine
import com.jalderel.ai.spec.agent.ChatCommand
import com.jalderel.ai.spec.payment.PaymentService
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import java.util.UUID
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import adaptive.BackBehavior

/**
 * Slot for chat content in the adaptive layout.
 */
class ChatFragment : AdaptiveBaseFragment() {
    /**
     * Scoped to requireActivity(), so every fragment of the same activity gets the same instance
     * and the same chat state.
     */
    internal val mvViewModel: MvAgentGenerationViewModel by viewModels({ requireActivity() })
    internal val fastViewModel: FastAgentSessionViewModel by viewModels({ requireActivity() })
    private val paymentService: PaymentService by inject()
    private var _binding: FragmentMvChatBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it after onDestroyView nulls
     * _binding throws NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Assigned only on the MV path of onViewCreated; in Fast mode it stays uninitialized, and
     * touching it would throw UninitializedPropertyAccessException.
     */
    private lateinit var binder: ChatGenerateBinder
    /**
     * Set from the arguments in onCreateView and read by onViewCreated and the image picker
     * callback to choose the chat path.
     */
    private var fastMode = false

    /** Fast Mode thread to resume, or blank. */
    private var threadId: String = ""

    /** Photo picker launcher for image attachments. */
    private val mediaPicker = registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(),
    ) { uris ->
        if (uris.isEmpty()) return@registerForActivityResult
        // In Fast mode, picked images go through the same staging path as document picks.
        if (fastMode) {
            attachFiles(uris)
        } else {
            val text = binding.chatView.etInput.text?.toString()?.trim() ?: ""
            // URIs that throw while opening or reading, or whose stream is null, are dropped; with
            // three picks and one unreadable, two byte arrays remain.
            val bytes = uris.mapNotNull { uri ->
                runCatching { requireContext().contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
            }
            // If no picked file could be read, nothing is sent and the typed text stays in the
            // input.
            if (bytes.isNotEmpty()) {
                val model = mvViewModel
                // A send already in progress rejects this one; the busy event is what the
                // collector in onViewCreated turns into a toast.
                if (model.isGenerating) {
                    model._busyEvents.tryEmit(Unit)
                } else {
                    // Set before the coroutine launches, so a second pick arriving during the send
                    // takes the busy branch.
                    model.isGenerating = true
                    // The millisecond timestamp is the user item's id, and the placeholder id adds
                    // a suffix, so id "123" gives placeholder "123_pending".
                    val messageId = System.currentTimeMillis().toString()
                    val requestId = UUID.randomUUID().toString()
                    // Show the user's message and a pending placeholder until the reply streams in.
                    model._chatMessages.update { it + UserItem(messageId, text) + LoadingItem("${messageId}_pending") }
                    // Resets the stream flags and clears the last error so the new send starts
                    // from a clean state.
                    model.hasStreamEnded = false
                    model.stopRequested = false
                    model._lastError.value = null
                    model.viewModelScope.launch { model.sendWithImagesCoroutine(text, requestId, bytes) }
                }
                // Runs in both branches, so the typed text is cleared even when the send was
                // rejected as busy.
                binding.chatView.etInput.text?.clear()
            }
        }
    }

    /** File picker launcher for document attachments. */
    private val attachmentPicker = registerForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        if (uris.isEmpty()) return@registerForActivityResult
        attachFiles(uris)
    }

    override val backPressPolicy: BackBehavior
        get() = BackBehavior.PROCEED

    /**
     * Stage picked URIs to the cache dir and track them as attachments of the Fast session.
     */
    private fun attachFiles(uris: List<Uri>) {
        // Each file the stager finishes is handed to uploadAttachment through the onStaged
        // callback.
        val stager = AttachmentStager(
            resolver = requireContext().contentResolver,
            cacheDir = requireContext().cacheDir,
            onStaged = fastViewModel::uploadAttachment,
        )
        // Files are staged one after another in a single coroutine tied to the view lifecycle, so
        // destroying the view cancels any staging still pending.
        viewLifecycleOwner.lifecycleScope.launch {
            uris.forEach { stager.stageAttachment(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_mv_chat, container, false)
        _binding = FragmentMvChatBinding.bind(v)
        // A missing key reads as false (MV mode); requireArguments throws if the fragment has no
        // arguments bundle.
        fastMode = requireArguments().getBoolean("fast_mode")
        // A missing "thread_id" becomes an empty string, which the blank check in onViewCreated
        // treats as nothing to resume.
        threadId = requireArguments().getString("thread_id").orEmpty()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not hold destroyed views.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (fastMode) {
            // Fast Mode shows the Fast agent chat instead of the MV chat.
            binding.chatView.visibility = View.GONE
            binding.fastChatView.visibility = View.VISIBLE
            binding.fastChatView.onSendText = fastViewModel::sendMessage
            binding.fastChatView.onStop = fastViewModel::stopStreaming
            binding.fastChatView.onAutoChanged = fastViewModel::setStreaming
            binding.fastChatView.onRetry = fastViewModel::reconnect
            binding.fastChatView.onAttachmentRemoved = fastViewModel::removeAttachment
            // "Request changes" focuses the composer; the storyboard request switches to the Preview tab.
            binding.fastChatView.onRequestChanges = { binding.fastChatView.requestFocus() }
            binding.fastChatView.onStoryboardRequested = { mvViewModel.selectTab(ActiveTab.Preview) }
            // A new UpgradePromptChecker is created on each tap to open the recharge flow from the
            // activity.
            binding.fastChatView.setOnCreditsRecharge { UpgradePromptChecker(paymentService).openRecharge(requireActivity()) }
            binding.fastChatView.onAttachmentRequested = { type ->
                attachmentPicker.launch(type.paths().toTypedArray())
            }
            // Resume the given thread unless the argument is blank.
            if (threadId.isNotBlank()) {
                fastViewModel.openThread(threadId)
            }
            // Every emitted Fast session state is bound to the view until the view lifecycle ends.
            viewLifecycleOwner.lifecycleScope.launch { fastViewModel.state.collect { s -> binding.fastChatView.bindState(s) } }
            // Returning here skips all of the MV wiring below, including the binder setup.
            return
        }

        // The thinking toggle rebuilds the message list and flips isExpanded only on the
        // ThinkingItem whose id matches; every other item is kept unchanged.
        binder = ChatGenerateBinder(
            binding.chatView,
            onSend = { text -> mvViewModel.sendUserMessage(text) },
            onAttachImage = { mediaPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            onQuickAction = { command ->
                mvViewModel.sendUserMessage(command.text)
                if (command != ChatCommand.CHANGE) {
                    // CHANGE sends only its text, while every other quick action also runs the
                    // command flow after the text is sent.
                    mvViewModel.viewModelScope.launch { mvViewModel.sendChatCommandFlow(command) }
                }
            },
            onViewportTap = {
                // Jump to the final video once it has been reached, otherwise show the preview.
                val reachedStage = mvViewModel.stageNumber.value
                if (reachedStage >= MvStage.FinalVideo.rank()) {
                    // A stage number at or above the final video's rank means that stage was
                    // reached; for example, a rank equal to FinalVideo's jumps straight there.
                    mvViewModel.setStage(MvStage.FinalVideo)
                } else {
                    mvViewModel.selectTab(ActiveTab.Preview)
                }
            },
            onThinkingToggle = { id ->
                mvViewModel._chatMessages.update { items ->
                    items.map { item ->
                        if (item is ThinkingItem && item.id == id) item.copy(isExpanded = !item.isExpanded) else item
                    }
                }
            },
        )
        // Reconnect cancels and clears the current generation job and resets hasStreamEnded, then
        // resumes only when pending image bytes exist; without them it only cancels.
        binding.chatView.chatReconnectCard.onReconnectClicked = {
            val model = mvViewModel
            model.generationJob?.cancel()
            model.generationJob = null
            model.hasStreamEnded = false
            val pendingBytes = model.pendingBytes
            if (pendingBytes != null) {
                model.viewModelScope.launch { model.markDisconnectedStateAction(pendingBytes) }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Each emission re-renders the whole message list through the binder.
            mvViewModel.chatMessages.collect { msgs -> binder.render(ChatGenerateState(msgs)) }
        }

        // Hide the composer while the UI state is read-only.
        viewLifecycleOwner.lifecycleScope.launch {
            mvViewModel.uiState.collect { state ->
                val locked = state.isCompletedReadOnly
                binding.chatView.inputCard.isVisible = !locked
                // The attachment rail is hidden when the UI locks but is not shown again here when
                // it unlocks.
                if (locked) binding.chatView.attachmentRail.isVisible = false
            }
        }

        // Toast on busy rejection
        viewLifecycleOwner.lifecycleScope.launch {
            // Each busy rejection, including those emitted by the image picker above, shows one
            // short toast.
            mvViewModel.busyEvents.collect { Toast.makeText(requireContext(), getString(R.string.mv_chat_send_while_streaming), Toast.LENGTH_SHORT).show() }
        }

        // Reconnect card visibility
        viewLifecycleOwner.lifecycleScope.launch {
            // Card visibility follows the showReconnect flag on each emission.
            mvViewModel.showReconnect.collect { show -> binding.chatView.chatReconnectCard.isVisible = show }
        }
    }
}

/** MIME patterns the document picker offers for each attachment type. */
private fun com.jalderel.ai.feature.create.fast.agent.FastAttachmentType.paths(): List<String> = when (this) {
    // The when is exhaustive over the attachment types; DOCUMENT maps to two patterns, so the
    // picker offers PDFs and any text type.
    com.jalderel.ai.feature.create.fast.agent.FastAttachmentType.IMAGE -> listOf("image/*")
    com.jalderel.ai.feature.create.fast.agent.FastAttachmentType.MUSIC -> listOf("audio/*")
    com.jalderel.ai.feature.create.fast.agent.FastAttachmentType.VIDEO -> listOf("video/*")
    com.jalderel.ai.feature.create.fast.agent.FastAttachmentType.DOCUMENT -> listOf("application/pdf", "text/*")
}
