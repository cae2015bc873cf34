/*
 * A vertical chat panel that shows an agent conversation above a prompt composer and its send,
 * stop, attach, maximize and auto-mode controls, and turns session state into view state. Callers
 * push a FastAgentSessionState through bindState, which rebuilds the attachment resources offered
 * to the composer, hands messages to the adapter, picks the run-loading title and status text, and
 * gates each control on interactionLocked plus the connection and run status. setInteractionLocked
 * reruns the same gates against the last bound state, so the two must keep agreeing on the rules.
 * User actions leave only through the on* callbacks, and indicatorState, shared by bindState, the
 * scroll listener and scrollToLatest, decides when the new-activity chip shows.
 */
package com.jalderel.ai.feature.create.fast.agent

import accessibility.AccessibilityHelper
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.agent.FastActivityStatus
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.prompt.FastResourceKind
import com.jalderel.ai.spec.fast.prompt.FastResourceSourceSlot
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.prompt.PromptNode
import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView
import com.jalderel.ai.ui.widgets.prompt.PromptResourceOption
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.util.Locale

/**
 * Takes only a Context and attributes and passes a zero default style, which is the shape layout
 * inflation uses.
 */
class FastAgentChatView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs, 0) {
    
    @JvmField internal val messageList: RecyclerView
    private val newActivityContainer: LinearLayout
    internal val composer: FastPromptEditorView
    internal val sendButton: View
    internal val attachButton: ImageButton
    internal val maximizeButton: ImageButton
    private val stopButton: View
    internal val autoModeButton: FastAgentAutoModeView
    private val statusBar: LinearLayout
    private val statusText: TextView
    private val retryButton: TextView
    private val runLoadingView: FastAgentRunLoadingView
    private val connectionBanner: FastAgentConnectionBannerView
    private val reviewWaveform: FastReviewWaveformView
    private val reviewPrompt: FastReviewPromptView
    private val messageAdapter: FastAgentMessageAdapter
    /**
     * Last state given to bindState; click handlers read it at tap time, so their checks follow
     * the latest bind rather than the state when the listener was installed.
     */
    @JvmField internal var state = FastAgentSessionState()
    /**
     * Starts with no revision, so the first bindState counts as a first revision and scrolls to
     * the newest message without showing the chip.
     */
    @JvmField internal var indicatorState = FastAgentActivityIndicatorState(null, false, false)
    /**
     * Composer resources built from ready attachments in bindState; kept so the fullscreen dialog
     * can be seeded with the same options.
     */
    internal var promptResources: List<PromptResourceOption> = emptyList()
    internal val resourceMap = linkedMapOf<String, String>()

    /**
     * Non-null only while the attachment menu is open; the popup's dismiss listener clears it.
     */
    @JvmField internal var attachmentPopup: PopupWindow? = null
    /** Whether the keyboard was showing at the last inset pass (read by the IME inset listener). */
    var wasImeVisible = false
    /**
     * Non-null only while the expanded composer is open; its dismiss listener clears it.
     */
    @JvmField internal var fullscreenDialog: ExpandedComposerDialog? = null
    /**
     * Raised only around the programmatic reset in submitDocument so the document listener neither
     * recomputes the send button nor reports the cleared document mid-submit.
     */
    internal var suppressPromptChange = false
    /**
     * Overrides every other gate when true; set through setInteractionLocked, which also refreshes
     * the controls.
     */
    internal var interactionLocked = false

    /**
     * Receives the serialized, trimmed prompt text once submitDocument has accepted it.
     */
    var onSendText: ((String) -> Unit)? = null
    var onStop: (() -> Unit)? = null
    /** The chat's action tap (FastAgentChatActions' default kind); while unset a tap does nothing. */
    @JvmField var onActionClick: (() -> Unit)? = null
    /** Scrolls to the newest message unless the user browses history; FastAgentChatActions kind 0 posts it once per frame. */
    @JvmField val scrollRunnable = FastAgentChatScrollRunnable(this, 0)
    var onAttachmentRequested: ((FastAttachmentType) -> Unit)? = null
    var onAttachmentRemoved: ((String) -> Unit)? = null
    var onPromptChanged: ((PromptDocument) -> Unit)? = null
    var onAutoChanged: ((Boolean) -> Unit)? = null
    var onRequestChanges: (() -> Unit)? = null
    var onStoryboardRequested: (() -> Unit)? = null
    var onCreditsRecharge: (() -> Unit)? = null
    /**
     * The property onCreditsRecharge already yields a JVM setter with this name and a
     * function-typed parameter, so this function needs its own JVM name to avoid a signature
     * clash.
     */
    @JvmName("setOnCreditsRechargeAction")
    fun setOnCreditsRecharge(action: () -> Unit) { onCreditsRecharge = action }
    /**
     * Reached from the retry button, the adapter's retry callback and the connection banner's
     * reconnect.
     */
    var onRetry: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        // Inflates the layout into this view; every findViewById below depends on it running
        // first.
        inflate(context, R.layout.view_fast_agent_chat, this)

        messageList = findViewById(R.id.fastMessages)
        newActivityContainer = findViewById(R.id.fastConversationNewActivity)
        composer = findViewById(R.id.fastComposer)
        sendButton = findViewById(R.id.fastSendButton)
        attachButton = findViewById(R.id.fastAttachButton)
        maximizeButton = findViewById(R.id.fastComposerMaximize)
        stopButton = findViewById(R.id.fastComposerStopButton)
        autoModeButton = findViewById(R.id.fastComposerAutoButton)
        statusBar = findViewById(R.id.fastSessionStatusBar)
        statusText = findViewById(R.id.fastSessionStatus)
        runLoadingView = findViewById(R.id.fastSessionRunLoading)
        connectionBanner = findViewById(R.id.fastAgentConnectionBanner)
        reviewWaveform = findViewById(R.id.fastAgentConnectionReviewMark)
        reviewPrompt = findViewById(R.id.fastReviewPrompt)

        composer.hint = context.getString(R.string.fast_agent_chat_message_hint)
        composer.setEnhanceVisible(false)
        // The send action makes the keyboard's action key reach the editor action listener below;
        // the no-extract flag keeps the keyboard from opening its own fullscreen editor.
        composer.editor.imeOptions = EditorInfo.IME_ACTION_SEND or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        composer.applyTextStyle(
            resources.getDimension(R.dimen.fast_text_body_1_size),
            resources.getDimensionPixelSize(R.dimen.fast_text_body_1_line_height),
            horizontalPaddingPx = 0,
            verticalPaddingPx = resources.getDimensionPixelSize(R.dimen.fast_space_sm)
        )
        // Called by the composer when input passes its length limit; the user only gets a short
        // toast.
        composer.setOnOverflowListener {
            Toast.makeText(context, R.string.mv_chat_input_too_long, Toast.LENGTH_SHORT).show()
        }

        // Built in code and appended to the status bar, so it sits after the status text; it
        // starts GONE and only bindState and setInteractionLocked show it.
        retryButton = TextView(context).also {
            it.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                context.resources.getDimensionPixelSize(R.dimen.fast_minimum_touch_target)
            ).apply { marginStart = context.resources.getDimensionPixelSize(R.dimen.fast_space_md) }
            it.gravity = android.view.Gravity.CENTER
            it.minimumWidth = context.resources.getDimensionPixelSize(R.dimen.fast_creative_retry_min_width)
            val horizontal = context.resources.getDimensionPixelSize(R.dimen.fast_space_xl)
            it.setPadding(horizontal, 0, horizontal, 0)
            it.setBackgroundResource(R.drawable.bg_fast_creative_retry)
            it.setText(R.string.mv_chat_retry)
            it.setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Medium)
            it.setTextColor(ContextCompat.getColor(context, R.color.fast_white_100))
            it.visibility = GONE
            statusBar.addView(it)
        }

        // Stacking from the end keeps a short conversation pinned to the bottom, next to the
        // composer.
        messageList.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        // Rechecks sendability on each edit; for example a blank document still enables send when
        // a ready attachment exists, because canSendText accepts either.
        composer.onDocumentChangedListener = { document ->
            if (!suppressPromptChange) {
                sendButton.isEnabled = composer.isEnabled && canSendText(document.serialize())
                onPromptChanged?.invoke(document)
            }
        }
        composer.onResourceRemovedListener = { resource ->
            ChatViewCallback(this, 0)(resource)
        }
        // The adapter gets canRetryPart as its per-part predicate; the retry lambda ignores its
        // two ids and rechecks the lock and connection at tap time before calling onRetry.
        messageAdapter = FastAgentMessageAdapter(
            messageList,
            FastAgentMessageActions(this),
            ::canRetryPart,
            { _: String, _: String ->
                val canRetry = !interactionLocked &&
                        state.connectionStatus == ConnectionState.CONNECTED
                if (canRetry) {
                    onRetry?.invoke()
                } else {
                    Toast.makeText(context, R.string.fast_disabled, Toast.LENGTH_SHORT).show()
                }
            },
            { onStoryboardRequested?.invoke() }
        )
        // onScrolled on the indicator state hands back the same instance when nothing changed, so
        // the identity check skips needless visibility updates.
        messageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val next = indicatorState.onScrolled(atBottom = isAtBottom())
                if (next !== indicatorState) {
                    indicatorState = next
                    updateNewActivityVisibility()
                }
            }
        })

        // Tapping the chip scrolls to the newest message, and scrollToLatest also hides the chip.
        newActivityContainer.setOnClickListener {
            scrollToLatest()
        }

        // Besides the connection, this repeats the readiness and upload checks; submitDocument
        // still refuses when there is neither text nor a ready attachment.
        sendButton.setOnClickListener {
            val canSend = !interactionLocked && state.run {
                connectionStatus == ConnectionState.CONNECTED &&
                        isReadyToSend() && !hasUploadingAttachment()
            }
            if (canSend) {
                submitDocument(composer.document)
            } else {
                Toast.makeText(context, R.string.fast_disabled, Toast.LENGTH_SHORT).show()
            }
        }

        // Send, done and Enter all submit; returning true consumes the event in each of those
        // cases.
        composer.setOnEditorActionListener { _, actionId, event ->
            val shouldSend = actionId == EditorInfo.IME_ACTION_SEND ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event?.keyCode == KeyEvent.KEYCODE_ENTER
            if (shouldSend) {
                // Enter reaches the listener on key-down and key-up; only the down press sends.
                if (event == null || event.action == KeyEvent.ACTION_DOWN) submitDocument(composer.document)
                true
            } else {
                false
            }
        }

        stopButton.setOnClickListener {
            // A locked view ignores the tap; the button is otherwise shown only while a run is
            // active or stopping.
            if (!interactionLocked) onStop?.invoke()
        }

        // Same gate as the send button, read from the current state when tapped, so a menu never
        // opens while an upload is running.
        attachButton.setOnClickListener {
            val current = state
            val canAttach = !interactionLocked &&
                    current.connectionStatus == ConnectionState.CONNECTED &&
                    current.isReadyToSend() &&
                    !current.hasUploadingAttachment()
            if (canAttach) {
                showAttachmentPopup()
            } else {
                Toast.makeText(context, R.string.fast_disabled, Toast.LENGTH_SHORT).show()
            }
        }

        maximizeButton.setOnClickListener {
            val current = state
            // Only the lock and the connection matter here; readiness is checked again when the
            // dialog submits through submitDocument.
            if (!interactionLocked && current.connectionStatus == ConnectionState.CONNECTED) {
                showFullscreenComposer()
            } else {
                Toast.makeText(context, R.string.fast_disabled, Toast.LENGTH_SHORT).show()
            }
        }

        // The reconnect action goes to the same onRetry as the retry button.
        connectionBanner.onReconnect = { onRetry?.invoke() }

        retryButton.setOnClickListener { if (!interactionLocked) onRetry?.invoke() }

        listOf(
            sendButton, attachButton, maximizeButton, stopButton, autoModeButton, retryButton, newActivityContainer
        ).forEach(AccessibilityHelper::applyTo)
        // A polite live region lets screen readers announce status text changes without cutting
        // off current speech.
        statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE)

        autoModeButton.setOnClickListener {
            val current = state
            val canToggle = !interactionLocked &&
                    current.connectionStatus == ConnectionState.CONNECTED &&
                    !current.isStreamActive() &&
                    !current.autoModeUpdating
            if (canToggle) {
                // autoMode is nullable, so null and false both request true, and only true
                // requests false.
                onAutoChanged?.invoke(current.autoMode != true)
            } else {
                Toast.makeText(context, R.string.fast_disabled, Toast.LENGTH_SHORT).show()
            }
        }

        // Captured once so every inset pass sets the base plus the keyboard height instead of
        // piling up; for example a base of 16 px and a keyboard of 800 px gives 816, and 16 again
        // once the keyboard hides.
        val basePaddingBottom = paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                basePaddingBottom + imeBottom
            )
            // The insets are returned unconsumed so child views still receive them.
            insets
        }
    }

    /**
     * Recomputes every control gate from the stored state, since a lock change comes without a new
     * state.
     */
    fun setInteractionLocked(locked: Boolean) {
        interactionLocked = locked
        // Locking closes the expanded composer so no submit can come from it while locked.
        if (locked) fullscreenDialog?.dismiss()
        val current = state
        val canEdit = !interactionLocked &&
                current.connectionStatus == ConnectionState.CONNECTED &&
                !current.isRunInProgress()
        composer.isEnabled = canEdit
        sendButton.isEnabled = canEdit && canSendText(composer.document.serialize())
        setAttachmentEnabled(canEdit && current.isReadyToSend() && !current.hasUploadingAttachment())
        // Stop shows during a run or while stopping, and send takes its place otherwise, so
        // exactly one of them is visible.
        stopButton.visibility =
            if (!locked && current.connectionStatus == ConnectionState.CONNECTED &&
                (current.isRunInProgress() || current.streamStatus == StreamStatus.STOPPING)) {
                VISIBLE
            } else {
                GONE
            }
        sendButton.visibility = if (stopButton.visibility == VISIBLE) GONE else VISIBLE
        connectionBanner.updateStatus(current.connectionStatus, locked)
        retryButton.visibility = if (!locked && shouldShowRetry(current)) VISIBLE else GONE
        // The bar shows when retry is visible or when the text last written by bindState is
        // non-blank.
        statusBar.visibility =
            if (retryButton.visibility == VISIBLE) VISIBLE else if (statusText.text.isNullOrBlank()) GONE else VISIBLE
        val canToggleAuto = !locked &&
                current.connectionStatus == ConnectionState.CONNECTED &&
                !current.isStreamActive() &&
                !current.autoModeUpdating
        autoModeButton.isSelected = current.autoMode == true
        autoModeButton.isUpdating = current.autoModeUpdating
        autoModeButton.isEnabled = canToggleAuto
        autoModeButton.refreshAppearance()
        maximizeButton.isEnabled = canEdit
        updateReviewPrompt(current)
        updateContentDescriptions(current)
    }

    /**
     * Disabling also closes an open menu, so no attachment type can be chosen after the gate has
     * closed.
     */
    private fun setAttachmentEnabled(enabled: Boolean) {
        attachButton.isEnabled = enabled
        if (!enabled) attachmentPopup?.dismiss()
    }

    /**
     * Any open menu is closed first so only one exists; picking a type closes the menu before
     * onAttachmentRequested runs.
     */
    private fun showAttachmentPopup() {
        attachmentPopup?.dismiss()
        val popup = FastAttachmentMenuPopup.createPopupWindow(context) { type: FastAttachmentType ->
            attachmentPopup?.dismiss()
            onAttachmentRequested?.invoke(type)
        }
        popup.setOnDismissListener { attachmentPopup = null }
        attachmentPopup = popup
        popup.showAsDropDown(attachButton)
    }

    /**
     * The dialog submits through submitDocument, which closes it on success; it starts from the
     * composer's current document and the current resources.
     */
    private fun showFullscreenComposer() {
        fullscreenDialog?.dismiss()
        val dialog = ExpandedComposerDialog(context, ::submitDocument)
        dialog.setDocumentAndOptions(composer.document, promptResources)
        dialog.setOnDismissListener { fullscreenDialog = null }
        fullscreenDialog = dialog
        dialog.show()
    }

    /**
     * Closes the popup and dialog so neither outlives the view's window.
     */
    override fun onDetachedFromWindow() {
        attachmentPopup?.dismiss()
        attachmentPopup = null
        fullscreenDialog?.dismiss()
        fullscreenDialog = null
        super.onDetachedFromWindow()
    }

    /**
     * Stores the state, then refreshes resources, messages, the indicator, run loading, status
     * text and every control gate, in that order.
     */
    fun bindState(state: FastAgentSessionState) {
        this.state = state
        val readyAttachments = state.getReadyAttachments()
        // Only ready attachments with a non-blank read URL become composer resources, which makes
        // the non-null assertion below hold.
        val resources = readyAttachments
            .filter { !it.readUrl.isNullOrBlank() }
            .map { attachment ->
                val url = attachment.readUrl!!
                val mime = attachment.contentType.lowercase(Locale.ROOT)
                // The MIME prefix decides the kind; otherwise the lowercased extension does, so
                // content type application/octet-stream with the name clip.MOV gives VIDEO, and a
                // name with no dot gives an empty extension and FILE.
                val type = when {
                    mime.startsWith("image/") -> FastResourceKind.PERSONA
                    mime.startsWith("audio/") -> FastResourceKind.MUSIC
                    mime.startsWith("video/") -> FastResourceKind.VIDEO
                    else -> when (attachment.filename.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
                        "png", "jpg", "jpeg", "webp", "gif", "heic", "heif" -> FastResourceKind.PERSONA
                        "mp3", "wav", "m4a", "aac", "ogg", "flac" -> FastResourceKind.MUSIC
                        "mp4", "mov", "m4v", "webm", "mkv", "avi" -> FastResourceKind.VIDEO
                        else -> FastResourceKind.FILE
                    }
                }
                // Images always take the first reference slot; each other kind maps to its own
                // slot.
                val slot = when (type) {
                    FastResourceKind.PERSONA -> FastResourceSourceSlot.REFERENCE_1
                    FastResourceKind.MUSIC -> FastResourceSourceSlot.MUSIC
                    FastResourceKind.VIDEO -> FastResourceSourceSlot.VIDEO
                    FastResourceKind.FILE -> FastResourceSourceSlot.FILE
                }
                // The label drops only the last extension, so photo.final.png becomes photo.final
                // and a name without a dot stays whole; imgUrl is set only for images.
                PromptResourceOption(
                    PromptNode.Resource(
                        id = "storyboard-attachment:${attachment.id}",
                        kind = type,
                        label = attachment.filename.substringBeforeLast('.', attachment.filename),
                        sourceSlot = slot,
                        promptToken = null, roleKey = null, ordinal = null, musicId = null, coverUrl = null, artist = null,
                        url = url,
                        mediaType = attachment.contentType,
                        imgUrl = url.takeIf { type == FastResourceKind.PERSONA },
                        resourceName = attachment.filename
                    )
                )
            }
        promptResources = resources
        composer.setResources(resources, appendSelection = false)
        // An open expanded composer is refreshed with the new document and resources.
        fullscreenDialog?.setDocumentAndOptions(composer.document, promptResources)

        val current = indicatorState
        val revision = ConversationRevision(state.messages, state.streamStatus)
        isAtBottom()
        // A new revision only raises the indicator when the user had scrolled away from a known revision
        val update = if (current.revision == revision) {
            IndicatorUpdate(current, false)
        } else {
            val firstRevision = current.revision == null
            val scrolledAway = current.browsingHistory
            IndicatorUpdate(
                FastAgentActivityIndicatorState(revision, scrolledAway, !firstRevision && scrolledAway),
                firstRevision || !scrolledAway
            )
        }
        indicatorState = update.state
        // The scroll goes to the adapter as onBottomReached instead of running here, so the
        // adapter decides when to call it.
        val scrollCallback: (() -> Unit)? = if (update.scrollToLatest) {
            { scrollToLatest() }
        } else {
            null
        }
        messageAdapter.messages = state.messages
        messageAdapter.streamStatus = state.streamStatus
        messageAdapter.onBottomReached = scrollCallback
        // While the adapter is busy, one apply is retried after 50 ms; updatePending keeps it to
        // one posted runnable, and that run uses the fields set by later binds.
        if (!messageAdapter.isBusy) {
            messageAdapter.applyUpdate()
        } else if (!messageAdapter.updatePending) {
            messageAdapter.updatePending = true
            messageAdapter.recyclerView.postDelayed({
                messageAdapter.updatePending = false
                messageAdapter.applyUpdate()
            }, 50L)
        }
        connectionBanner.updateStatus(state.connectionStatus, interactionLocked)
        updateReviewPrompt(state)
        updateNewActivityVisibility()

        val connected = state.connectionStatus == ConnectionState.CONNECTED
        val loading = state.messagesStatus == LoadStatus.LOADING ||
                state.assetsStatus == LoadStatus.LOADING ||
                state.stateStatus == LoadStatus.LOADING
        // Input locks under the view lock, when disconnected, or during a run; this is the same
        // rule as canEdit in setInteractionLocked.
        val inputLocked = interactionLocked || !connected || state.isRunInProgress()
        val showRunLoading = !state.hideRunLoading &&
                (state.isRunInProgress() || state.streamStatus == StreamStatus.STOPPING)
        // Scans newest messages first for the first running activity that names a stage, then
        // drops it when that stage already counts as complete.
        val runningStage = state.messages.asReversed()
            .asSequence()
            .map { message -> message.parts.orEmpty().filterIsInstance<FastMessagePart.Activity>() }
            .flatten()
            .firstOrNull {
                it.status == FastActivityStatus.RUNNING && !it.stage.isNullOrBlank()
            }
            ?.stage
            ?.takeUnless { stage -> FastAgentStageProgress.isStageComplete(stage, state) }
        // Without a running activity, fall back to the workspace pipeline's current stage
        val latestActionableStage = runningStage ?: run {
            val pipelineState = state.workspaceState?.pipelineState?.value ?: return@run null
            val pipeline = runCatching { Json.parseToJsonElement(pipelineState) as? JsonObject }.getOrNull()
                ?: return@run null
            val currentStage = (pipeline["current"] as? JsonPrimitive)?.contentOrNull
                ?.takeIf { it.isNotBlank() }
                ?: return@run null
            val stageStatus = ((pipeline["stages"] as? JsonObject)?.get(currentStage) as? JsonPrimitive)
                ?.contentOrNull
                ?.trim()
                ?.lowercase(Locale.ROOT)
            // Worked case: a current of script with stages.script equal to " Running " is trimmed
            // and lowercased to running, and is kept only if running is an active status and the
            // stage is not complete.
            currentStage.takeIf {
                stageStatus in FastAgentStageProgress.activeStatuses &&
                        !FastAgentStageProgress.isStageComplete(it, state)
            }
        }
        // A stage key missing from the registry after normalizing falls back to FALLBACK_STAGE's
        // title.
        val loadingTitle = when {
            latestActionableStage != null ->
                (FastAgentStageRegistry.STAGE_DEFINITIONS[FastAgentStageRegistry.normalizeStageKey(latestActionableStage)]
                    ?: FastAgentStageRegistry.FALLBACK_STAGE).titleRes
            state.streamStatus == StreamStatus.SUBMITTED -> R.string.fast_agent_run_submitting
            else -> R.string.fast_agent_run_generating
        }
        runLoadingView.apply {
            val model = FastAgentRunLoadingState(loadingTitle, showRunLoading)
            val safeTitleRes = model.titleRes
            shinyText.setText(safeTitleRes)
            contentDescription = context.getString(safeTitleRes)
            visibility = if (model.visible) VISIBLE else GONE
            spinner.bind(R.drawable.ic_fast_agent_thinking, R.color.fast_primary_green, model.visible)
            shinyText.setShining(model.visible)
        }

        // Same stop/send swap rule as setInteractionLocked.
        val showStopButton = !interactionLocked &&
                state.connectionStatus == ConnectionState.CONNECTED &&
                (state.isRunInProgress() || state.streamStatus == StreamStatus.STOPPING)
        stopButton.visibility = if (showStopButton) VISIBLE else GONE
        sendButton.visibility = if (showStopButton) GONE else VISIBLE
        val showRetryButton = !interactionLocked && shouldShowRetry(state)
        retryButton.visibility = if (showRetryButton) VISIBLE else GONE
        // The first matching case wins: blank when disconnected, then explicit status text, then
        // the first errored attachment's message, then upload progress, then loading, then stream
        // error.
        statusText.text = when {
            state.connectionStatus != ConnectionState.CONNECTED -> ""
            state.statusText != null -> state.statusText
            state.attachments.any { it.status == FastAttachmentStatus.ERROR } ->
                state.attachments.first { it.status == FastAttachmentStatus.ERROR }.errorMessage ?: ""
            state.hasUploadingAttachment() -> buildString {
                append(context.getString(R.string.fast_agent_uploading_attachment))
                val progress = state.attachments
                    .firstOrNull { it.status == FastAttachmentStatus.UPLOADING }
                    ?.progressPercent
                    ?.takeIf { it in 1..99 }
                if (progress != null) {
                    append(" ")
                    append(progress)
                    append("%")
                }
            }
            loading -> context.getString(R.string.fast_agent_loading)
            state.streamStatus == StreamStatus.ERROR -> context.getString(R.string.fast_agent_error)
            else -> ""
        }
        // Recomputed after the text changes so the bar hides when both the text and retry are
        // empty.
        statusBar.visibility =
            if (retryButton.visibility == VISIBLE) VISIBLE else if (statusText.text.isNullOrBlank()) GONE else VISIBLE
        composer.isEnabled = !inputLocked
        sendButton.isEnabled = !inputLocked && canSendText(composer.document.serialize())
        setAttachmentEnabled(
            !inputLocked && state.isReadyToSend() && !state.hasUploadingAttachment()
        )
        maximizeButton.isEnabled = !inputLocked
        val canToggleAuto = !interactionLocked &&
                state.connectionStatus == ConnectionState.CONNECTED &&
                !state.isStreamActive() &&
                !state.autoModeUpdating
        autoModeButton.isSelected = state.autoMode == true
        autoModeButton.isUpdating = state.autoModeUpdating
        autoModeButton.isEnabled = canToggleAuto
        autoModeButton.refreshAppearance()
        updateContentDescriptions(state)
    }

    /**
     * Passed straight to the composer; how the suggestion shows is up to the composer.
     */
    fun setExternalSuggestion(suggestion: String) {
        composer.setExternalSuggestion(suggestion)
    }

    fun scrollToLatest() {
        // Clears browsing and hides the chip before scrolling so the scroll listener starts from
        // the bottom state.
        indicatorState = indicatorState.copy(browsingHistory = false, visible = false)
        updateNewActivityVisibility()
        // With no adapter or no items the position is -1 and nothing scrolls.
        val position = (messageList.adapter?.itemCount ?: 0) - 1
        if (position >= 0) messageList.scrollToPosition(position)
    }

    /**
     * Looks only at the newest message's actionable part; a locked view is not counted as
     * disconnected, so the prompt stays visible but cannot act.
     */
    fun updateReviewPrompt(state: FastAgentSessionState) {
        val latestMessage = state.messages.lastOrNull()
        val actionMessageId = latestMessage?.id
        val actionPart = latestMessage?.findActionablePart()
        val locked = interactionLocked
        val disconnected = !locked && state.connectionStatus != ConnectionState.CONNECTED
        reviewWaveform.visibility =
            if (disconnected && actionPart != null) View.VISIBLE else View.GONE
        // While disconnected, the waveform marks a pending action, and the prompt is shown
        // inactive with a no-op action.
        if (disconnected) {
            reviewPrompt.updateReviewState(false, false) {}
            return
        }
        val hasActionable = !state.isStreamActive() && actionPart != null
        val isLoading = state.messagesStatus == LoadStatus.LOADING ||
                state.assetsStatus == LoadStatus.LOADING ||
                state.stateStatus == LoadStatus.LOADING
        // Acting needs an idle stream, an unlocked view, nothing loading or uploading, and the
        // part still awaiting action in the state.
        val canAct = hasActionable &&
                actionMessageId != null &&
                actionPart != null &&
                !interactionLocked &&
                !isLoading &&
                !state.hasUploadingAttachment() &&
                state.isPartAwaitingAction(actionMessageId, actionPart)
        reviewPrompt.updateReviewState(
            hasActionable,
            canAct,
            ApproveMessageAction(canAct, actionMessageId, actionPart, this)::invoke
        )
    }

    fun updateNewActivityVisibility() {
        newActivityContainer.visibility = if (indicatorState.visible) VISIBLE else GONE
    }

    /**
     * The last two items count as the bottom: with 10 items, a last visible position of 8 or 9 is
     * true and 7 is false.
     */
    fun isAtBottom(): Boolean {
        // A missing layout manager or NO_POSITION before layout counts as the bottom; with no
        // adapter the total is taken as 1, so any position passes.
        val layoutManager = messageList.layoutManager as? LinearLayoutManager ?: return true
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val total = messageList.adapter?.itemCount ?: 1
        return lastVisible == RecyclerView.NO_POSITION || lastVisible >= total - 2
    }

    /**
     * Needs a ready session with no upload running, plus either non-blank text or at least one
     * ready attachment; for example null text with one ready attachment passes.
     */
    fun canSendText(text: String?): Boolean {
        val current = state
        return current.isReadyToSend() &&
                !current.hasUploadingAttachment() &&
                ((!text.isNullOrBlank()) || current.getReadyAttachments().isNotEmpty())
    }

    /**
     * Unknown message or part ids give false, so stale callbacks from recycled rows cannot act.
     */
    fun canRetryPart(messageId: String, partId: String): Boolean {
        if (interactionLocked) return false
        val message = state.messages.firstOrNull { it.id == messageId } ?: return false
        val part = message.parts?.firstOrNull { it.id == partId } ?: return false
        return PartActionRules.canActOnPart(state, messageId, part)
    }

    /**
     * On refusal the composer keeps its document and false is returned; on success the composer is
     * cleared without notifying, the dialog closes, the text is sent, and then onPromptChanged
     * reports the empty document.
     */
    fun submitDocument(document: PromptDocument): Boolean {
        val text = document.serialize().trim()
        if (!canSendText(text)) return false
        suppressPromptChange = true
        composer.setDocument(PromptDocument(listOf(PromptNode.Text(""))))
        suppressPromptChange = false
        fullscreenDialog?.dismiss()
        onSendText?.invoke(text)
        onPromptChanged?.invoke(PromptDocument(listOf(PromptNode.Text(""))))
        return true
    }

    /**
     * Gives send and attach the first matching reason, in the order lock, disconnect, upload, not
     * ready, and null when usable; maximize uses only the lock and disconnect reasons.
     */
    fun updateContentDescriptions(state: FastAgentSessionState) {
        val disabled = context.getString(R.string.fast_disabled)
        val disconnected = context.getString(R.string.chat_reconnect_title)
        val uploading = context.getString(R.string.fast_agent_uploading_attachment)
        val sending = context.getString(R.string.fast_agent_generating)
        val mediaReason = when {
            interactionLocked -> disabled
            state.connectionStatus != ConnectionState.CONNECTED -> disconnected
            state.hasUploadingAttachment() -> uploading
            !state.isReadyToSend() -> sending
            else -> null
        }
        AccessibilityHelper.setDescription(sendButton, mediaReason)
        AccessibilityHelper.setDescription(attachButton, mediaReason)
        AccessibilityHelper.setDescription(
            maximizeButton,
            when {
                interactionLocked -> disabled
                state.connectionStatus != ConnectionState.CONNECTED -> disconnected
                else -> null
            }
        )
    }

    companion object {
        @JvmStatic
        fun shouldShowRetry(state: FastAgentSessionState): Boolean {
            if (state.connectionStatus != ConnectionState.CONNECTED || state.isRunInProgress()) return false
            return state.streamStatus == StreamStatus.ERROR ||
                    state.messagesStatus == LoadStatus.ERROR ||
                    state.assetsStatus == LoadStatus.ERROR ||
                    state.stateStatus == LoadStatus.ERROR
        }

        @JvmStatic
        fun resourceKey(first: String, second: String): String = "$first:$second"
    }
}
