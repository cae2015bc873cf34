package com.jalderel.ai.feature.create.mvagent

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import app.theme.MusicPickerColors
import com.jalderel.ai.feature.create.fast.guide.FastGuideOverlay
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerBottomSheet
import com.jalderel.ai.feature.create.mvagent.character.CharacterSlot
import com.jalderel.ai.feature.create.mvagent.character.CharacterSlotView
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.prompt.PromptEnhanceState
import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView
import org.koin.android.ext.android.getKoinScope
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.guide.FastGuideCoordinator
import com.jalderel.ai.feature.create.fast.prompt.PromptAutocompleteController
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.fast.capability.FastCapabilityService
import com.jalderel.ai.spec.fast.create.FastCreateProduct
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.ui.widgets.network.OfflineToastView
import connectivity.OfflineToastState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import navigation.NavigatorHolder

/**
 * The MV agent's create screen. It holds the page's [MvAgentStore], feeds it the session
 * ([MvAgentSessionCollector]), the Fast capabilities ([FastCapabilitiesCollector]) and the music
 * handoff ([FastMusicHandoffCollector]) while started; [MvAgentCollector] renders the store's state,
 * runs its side effects and commands and binds the fast-create guide. It follows the default network
 * through [ConnectivityCallback] (kind 0) and shows the offline toast in place of the content when
 * the active network has no internet.
 */
class MvAgentActivity : AppCompatActivity() {

    lateinit var binding: MvAgentBinding

    val mviStore: MvAgentStore by viewModels()

    /** The same store under the names the collectors use. */
    fun mviStore(): MvAgentStore = mviStore
    fun p(): MvAgentStore = mviStore
    val viewModel: MvAgentStore get() = mviStore
    val store: MvAgentStore get() = mviStore
    fun store(): MvAgentStore = mviStore

    val preferences: MvAgentPreferences by lazy { MvAgentActionHandler(this, 6)() as MvAgentPreferences }
    fun preferences(): MvAgentPreferences = preferences
    fun preferenceStore(): MvAgentPreferences = preferences
    val sessionService: SessionService by lazy(SessionServiceLazy(this))
    val fastCapabilityService = lazy { FastCapabilityServiceGetter(this)() as FastCapabilityService }
    val createAuthorizationService = lazy { FastCreateAuthorizationServiceGetter(this)() as FastCreateAuthorizationService }
    val navigator: NavigatorHolder by lazy { MvAgentKoinGetter(this)() as NavigatorHolder }
    internal val promptEnhancer = lazy(InjectServiceLambda(this))
    val discoverService = lazy(InjectDiscoverServiceLambda(this))
    internal val fastCreateSubmitter = lazy { getKoinScope().get<MvAgentCreateCoordinator>() }
    internal val handoffViewModel: FastMusicHandoffViewModel by lazy { getKoinScope().get<FastMusicHandoffViewModel>() }
    @get:JvmName("getMusicHandoffViewModel")
    internal val musicHandoffViewModel: FastMusicHandoffViewModel get() = handoffViewModel

    /** The music picker; its result is handled by [MvAgentResultListener]. */
    val musicPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), MvAgentResultListener(this, 4),
    )

    /** Set while a store state is written into the views, so edits it echoes are not sent back. */
    var isApplyingState = false
    var isRenderingState: Boolean
        get() = isApplyingState
        set(value) { isApplyingState = value }
    /** The prompt last written into the editor by a render. */
    var lastPrompt: String? = null
    /** The running prompt optimization, cancelled when another starts. */
    var optimizeJob: Job? = null
    /** True while a creation is being submitted; most controls are ignored then. */
    val isSending: Boolean get() = mviStore.state.value.isSubmitting
    /** Prompt continuations for the prompt editor ([MvAgentCallbackLambda] kinds 0 and 6). */
    val promptSuggestionHelper: PromptAutocompleteController? by lazy {
        PromptAutocompleteController(InjectFastPromptAutocompleteLambda(this)(), lifecycleScope)
    }
    /** The fast-create guide of this screen. */
    val fastGuideCoordinator: FastGuideCoordinator by lazy { FastGuideCoordinator(InjectFastGuideLambda(this)(), lifecycleScope) }
    val vm get() = fastGuideCoordinator.store
    lateinit var fastGuideOverlay: FastGuideOverlay
    val isFastGuideOverlayInitialized: Boolean get() = ::fastGuideOverlay.isInitialized
    /** The pending guide step-3 reward after a prompt edit; each edit replaces it. */
    var promptGuideJob: Job? = null
    /** Whether the aspect-ratio, resolution and mode menus are open; the refresh calls apply them. */
    var aspectRatioMenuShown = false
    var resolutionMenuShown = false
    var modeMenuShown = false
    var aspectRatioMenu: android.widget.PopupMenu? = null
    var resolutionMenu: android.widget.PopupMenu? = null
    var modeMenu: android.widget.PopupMenu? = null
    val isModePickerExpanded: Boolean get() = modeMenuShown
    /** The fast prompt's full-screen editing and its popovers (mode selector, service). */
    var fastFullscreen = false
    var fastServicePopoverVisible = false
    var fastModeSelectorVisible = false

    /** Closes the aspect-ratio and resolution menus whose flag is cleared. */
    fun refreshSettingsMenus() {
        if (!aspectRatioMenuShown) aspectRatioMenu?.dismiss()
        if (!resolutionMenuShown) resolutionMenu?.dismiss()
    }

    /** Closes the mode menu once its flag is cleared. */
    fun refreshModeMenu() {
        if (!modeMenuShown) modeMenu?.dismiss()
    }

    fun refreshModePickerPopup() = refreshModeMenu()

    /** Opens the menu of [options] under [anchor]; a pick goes to [MvAgentCallbackLambda] of [kind]. */
    private fun <T> showMenu(anchor: View, options: List<T>, label: (T) -> String, kind: Int, onDismiss: () -> Unit) =
        android.widget.PopupMenu(this, anchor).apply {
            options.forEachIndexed { index, option -> menu.add(0, index, index, label(option)) }
            setOnMenuItemClickListener { MvAgentCallbackLambda(this@MvAgentActivity, kind)(options[it.itemId]); true }
            setOnDismissListener { onDismiss() }
            show()
        }

    /** The mode selector follows [fastModeSelectorVisible]; the service popover has no view here. */
    fun updateFastPopovers() {
        modeMenuShown = fastModeSelectorVisible
        if (modeMenuShown && modeMenu == null) {
            modeMenu = showMenu(binding.modePicker, MvAgentMode.entries, ::modeTitle, 4) {
                modeMenu = null; modeMenuShown = false; fastModeSelectorVisible = false
            }
        }
        refreshModeMenu()
    }

    fun onFastPopoversDismissed() = updateFastPopovers()

    /** Full-screen editing hides the settings rows under the prompt. */
    fun syncChatOverlay() {
        binding.modePickerContainer.visibility = if (fastFullscreen) View.GONE else View.VISIBLE
        updateFastPopovers()
    }

    fun onFastFullscreenExited() = syncChatOverlay()

    /** Closes an open popover or the full-screen editing; false when nothing was open. */
    fun hideChatOverlays(): Boolean {
        if (!fastFullscreen && !fastServicePopoverVisible && !fastModeSelectorVisible) return false
        fastServicePopoverVisible = false
        fastModeSelectorVisible = false
        if (fastFullscreen) MvAgentActionHandler(this, 8)() else onFastPopoversDismissed()
        return true
    }

    /** Create: the store's Submit runs the gates and the Fast create. */
    fun openFastFromIdle() {
        mviStore.send(MvAgentUserIntent.Submit)
    }

    fun openFastFromPrompt() = openFastFromIdle()

    fun modeTitle(mode: MvAgentMode): String = mode.label()

    /** Tints the music name with the accent gradient once it is laid out. */
    fun applyMusicNameGradient(view: TextView) {
        view.paint.shader = LinearGradient(
            0f, 0f, view.width.toFloat().coerceAtLeast(1f), 0f,
            MusicPickerColors.accentViolet, MusicPickerColors.accentTeal, Shader.TileMode.CLAMP,
        )
        view.invalidate()
    }

    fun bindCharacterSlot(slot: CharacterSlot, isA: Boolean) {
        (if (isA) binding.characterSlotA else binding.characterSlotB).bind(slot)
    }

    /** Opens the character picker on the current slots; its result comes back as "character_picker_result". */
    fun openImagePicker() {
        val state = mviStore.state.value
        CharacterPickerBottomSheet().apply {
            arguments = bundleOf(
                CharacterPickerBottomSheet.ARG_ENTRY_A_PRESET_ID to state.characterSlotA.presetId,
                CharacterPickerBottomSheet.ARG_ENTRY_A_URI to state.characterSlotA.uploadedUri,
                CharacterPickerBottomSheet.ARG_ENTRY_A_NAME to state.characterSlotA.name,
                CharacterPickerBottomSheet.ARG_ENTRY_A_CUSTOM to state.characterSlotA.isCustomUpload,
                CharacterPickerBottomSheet.ARG_ENTRY_B_PRESET_ID to state.characterSlotB.presetId,
                CharacterPickerBottomSheet.ARG_ENTRY_B_URI to state.characterSlotB.uploadedUri,
                CharacterPickerBottomSheet.ARG_ENTRY_B_NAME to state.characterSlotB.name,
                CharacterPickerBottomSheet.ARG_ENTRY_B_CUSTOM to state.characterSlotB.isCustomUpload,
                "arg_fast_mode" to true,
            )
        }.show(supportFragmentManager, CharacterPickerBottomSheet.RESULT_KEY)
    }

    fun findSeedanceAuthorizationDialog(): FastSeedanceAuthorizationDialogFragment? =
        supportFragmentManager.findFragmentByTag("fast_seedance_authorization") as? FastSeedanceAuthorizationDialogFragment

    suspend fun optimizePrompt(document: PromptDocument) = optimizePromptCoroutine(document)

    suspend fun submitCreation(command: MvAgentCommand.SubmitCreation) = SubmitCreationAction(this, command).run()

    /** Streams the enhancement into the prompt editor. */
    fun renderPromptEnhancementState(state: PromptEnhanceState) {
        if (isDestroyed) return
        isApplyingState = true
        when (state) {
            is PromptEnhanceState.Idle -> binding.promptEditor.setDocument(state.document)
            is PromptEnhanceState.Failed -> binding.promptEditor.setDocument(state.document)
            is PromptEnhanceState.Streaming -> binding.promptEditor.setSerializedPrompt(state.streamedText)
        }
        isApplyingState = false
    }

    suspend fun render(state: MvAgentState) = MvAgentCollector(this, 0).emit(state)

    suspend fun collectFastGuideState(state: com.jalderel.ai.feature.create.fast.guide.FastGuideUiState, activity: MvAgentActivity) =
        MvAgentCollector(activity, 2).emit(state)

    private val connectivityManager: ConnectivityManager by lazy {
        MvAgentActionHandler(this, 7)() as ConnectivityManager
    }
    private val networkCallback = ConnectivityCallback(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MvAgentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        fastGuideOverlay = binding.fastGuideOverlay
        binding.offlineToast.messageView.setText(R.string.offline_toast_message)
        binding.offlineToast.onRetryListener = { refreshNetworkState() }
        bindViews()
        for ((key, kind) in listOf(CharacterPickerBottomSheet.RESULT_KEY to 0, "fast_custom_model_selection" to 1, "fast_seedance_authorization_result" to 2)) {
            supportFragmentManager.setFragmentResultListener(key, this, MvAgentResultListener(this, kind))
        }
        lifecycleScope.launch { observeSessionLifecycle() }
        lifecycleScope.launch { repeatOnStarted(this@MvAgentActivity) }
        lifecycleScope.launch { observeSideEffectsOnStart() }
        lifecycleScope.launch { observeStateOnStart() }
        lifecycleScope.launch { MvAgentLifecycleCollector(this@MvAgentActivity).run() }
        lifecycleScope.launch { collectMvAgentState() }
        lifecycleScope.launch { observeStateFlowCoroutine() }
        // A store kept over a configuration change already holds these and the user's edits.
        if (lastNonConfigurationInstance == null) {
            // The create hub and the MV-agent route name the product to create ("create_type").
            intent.getStringExtra("create_type")?.let { runCatching { FastCreateProduct.valueOf(it) }.getOrNull() }
                ?.let { mviStore.send(MvAgentUserIntent.SetCreateProduct(it)) }
            // A remix (work detail, discover, home) opens the screen on that work's settings.
            intent.getStringExtra("remix_item_id")?.let { lifecycleScope.launch { RemixLoadCoroutine(this@MvAgentActivity, it)() } }
        }
    }

    /** Joins the screen's views to its click handlers, callbacks and menus. */
    private fun bindViews() {
        val b = binding
        listOf(b.chipManual to 0, b.switchWatermark to 1, b.tvMusicName to 2, b.btnCreate to 3, b.btnClearImages to 6,
            b.btnBack to 8, b.modePicker to 11, b.chipPublic to 12, b.chipUnlisted to 13, b.chipAuto to 14)
            .forEach { (view, action) -> view.setOnClickListener(MvAgentClickListener(this, action)) }
        b.btnDownloadPrompt.setOnClickListener { MvAgentActionHandler(this, 2)() }
        b.promptEditor.onDocumentChangedListener = MvAgentCallbackLambda(this, 0)
        b.promptEditor.onResourceRemovedListener = MvAgentCallbackLambda(this, 1)
        b.promptEditor.onEnhanceRequestedListener = { MvAgentActionHandler(this, 2)() }
        b.promptEditor.setOnOverflowListener { MvAgentActionHandler(this, 3)() }
        b.characterSlotA.setOnClickListener { openImagePicker() }
        b.characterSlotB.setOnClickListener { openImagePicker() }
        b.btnRemoveImageA.setOnClickListener {
            mviStore.send(MvAgentUserIntent.ApplyCharacterSlots(CharacterSlot.EMPTY, mviStore.state.value.characterSlotB))
        }
        b.btnRemoveImageB.setOnClickListener {
            mviStore.send(MvAgentUserIntent.ApplyCharacterSlots(mviStore.state.value.characterSlotA, CharacterSlot.EMPTY))
        }
        b.aspectRatioButton.setOnClickListener {
            aspectRatioMenuShown = true
            aspectRatioMenu = showMenu(it, AspectRatio.entries, AspectRatio::displayName, 2) { aspectRatioMenuShown = false }
        }
        b.resolutionButton.setOnClickListener {
            resolutionMenuShown = true
            resolutionMenu = showMenu(it, MvResolution.entries, MvResolution::displayName, 3) { resolutionMenuShown = false }
        }
    }

    /** A submit that waited for login ([com.jalderel.ai.spec.auth.LoginPendingAction.CompleteMvSubmit]) runs again. */
    fun reloadAfterLogin() {
        mviStore.send(MvAgentUserIntent.Submit)
    }

    /** Runs one of the store's side effects ([MvAgentCollector] branch 1). */
    suspend fun handleSideEffect(effect: SideEffect) = MvAgentCollector(this, 1).emit(effect)

    override fun onStart() {
        super.onStart()
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        refreshNetworkState()
    }

    override fun onStop() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
        super.onStop()
    }

    /** True when there is no active network or it does not reach the internet. */
    fun isOffline(): Boolean =
        connectivityManager.activeNetwork
            ?.let { connectivityManager.getNetworkCapabilities(it) }
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) != true

    /** Network callbacks arrive off the main thread, so the views are updated on it. */
    fun refreshNetworkState() {
        runOnUiThread {
            if (isDestroyed) return@runOnUiThread
            val offline = isOffline()
            val toast = binding.offlineToast
            toast.state = if (offline) OfflineToastState.OFFLINE else OfflineToastState.RECOVERED
            toast.visibility = if (offline) View.VISIBLE else View.GONE
            toast.retryView.visibility = if (offline) View.VISIBLE else View.GONE
            binding.onlineContent.visibility = if (offline) View.GONE else View.VISIBLE
        }
    }

    companion object {
        /** Read by the Java collectors; carries no state. */
        const val INIT_FLAG = 0
    }
}

/** Views of activity_mv_agent that the screen's code reads. */
class MvAgentBinding(val root: View) {
    val onlineContent: FrameLayout = root.findViewById(R.id.onlineContent)
    val offlineToast: OfflineToastView = root.findViewById(R.id.offlineToast)
    val btnBack: ImageView = root.findViewById(R.id.btnBack)
    val promptEditor: FastPromptEditorView = root.findViewById(R.id.promptEditor)
    val btnDownloadPrompt: TextView = root.findViewById(R.id.btnDownloadPrompt)
    val tvMusicName: TextView = root.findViewById(R.id.tvMusicName)
    val characterSlotA: CharacterSlotView = root.findViewById(R.id.characterSlotA)
    val characterSlotB: CharacterSlotView = root.findViewById(R.id.characterSlotB)
    val btnRemoveImageA: TextView = root.findViewById(R.id.btnRemoveImageA)
    val btnRemoveImageB: TextView = root.findViewById(R.id.btnRemoveImageB)
    val btnClearImages: TextView = root.findViewById(R.id.btnClearImages)
    val modePickerContainer: View = root.findViewById(R.id.modePickerContainer)
    val modePicker: View = root.findViewById(R.id.modePicker)
    val tvModeTitle: TextView = root.findViewById(R.id.tvModeTitle)
    val ivModePickerArrow: ImageView = root.findViewById(R.id.ivModePickerArrow)
    val aspectRatioButton: View = root.findViewById(R.id.aspectRatioButton)
    val ivAspectRatio: ImageView = root.findViewById(R.id.ivAspectRatio)
    val tvAspectRatio: TextView = root.findViewById(R.id.tvAspectRatio)
    val resolutionButton: View = root.findViewById(R.id.resolutionButton)
    val tvResolution: TextView = root.findViewById(R.id.tvResolution)
    val chipAuto: TextView = root.findViewById(R.id.chipAuto)
    val chipManual: TextView = root.findViewById(R.id.chipManual)
    val chipPublic: TextView = root.findViewById(R.id.chipPublic)
    val chipUnlisted: TextView = root.findViewById(R.id.chipUnlisted)
    val switchWatermark: SwitchCompat = root.findViewById(R.id.switchWatermark)
    val btnCreate: Button = root.findViewById(R.id.btnCreate)
    val fastGuideOverlay: FastGuideOverlay = root.findViewById(R.id.fastGuideOverlay)

    companion object {
        fun inflate(inflater: LayoutInflater): MvAgentBinding =
            MvAgentBinding(inflater.inflate(R.layout.activity_mv_agent, null, false))
    }
}

/** [MvAgentCollector] under the name the command collector uses. */
typealias MvAgentFlowCollector = MvAgentCollector

/** Full-screen prompt editing is offered while Fast can open. */
fun MvAgentState.canToggleFullscreen(): Boolean = canOpenFast

/** Only a Pro user's visibility choice is kept; everyone else always publishes. */
val MvAgentState.persistVisibility: Boolean get() = isPremium
