/*
 * Runs the Create tab screen: it wires the chat/gallery workspace, the horizontal composer mode
 * list, the music-video and photo composers and a music picker that is kept attached between uses.
 * Clicks, picker results and child-fragment results are all turned into CreateWorkspaceUserIntent
 * values and sent to workspaceStore. The store's uiState and effects flow back through
 * CreateHomeEffectCollector, which renders the screen and carries out one-off actions. A second
 * store, createHomeStore, is nudged whenever authorization or MV-agent state changes, and its
 * output is rendered through the same coordinator. Tab, mode, prompt and persona survive
 * recreation through the saved-state Bundle.
 */
package com.jalderel.ai.feature.create

import navigation.NavigatorHolder as AnalyticsTracker
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.commitNow
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.FourSlotBinding
import cache.TaskCenterCache
import coil.Coil
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Scale
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.effectinput.SpacingItemDecoration
import com.jalderel.ai.feature.create.mvagent.FastMusicHandoffViewModel
import com.jalderel.ai.feature.create.mvagent.MvAgentCreateCoordinator as MvAgentRepository
import com.jalderel.ai.feature.create.mvagent.MvAgentStore
import com.jalderel.ai.feature.create.mvagent.MvAspectRatio
import com.jalderel.ai.feature.create.mvagent.MvResolution
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateActivity
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceCoordinator
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceHost
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceMode
import com.jalderel.ai.feature.create.workspace.WorkspaceAdapter as CreateWorkspaceModeAdapter
import com.jalderel.ai.feature.create.workspace.CreateWorkspacePersona
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceSnapshot
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceStore
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceTab
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent
import com.jalderel.ai.feature.create.workspace.PicksPaddingPreDrawListener as ModeListPreDrawListener
import com.jalderel.ai.feature.create.workspace.WorkspaceInsetsListener
import com.jalderel.ai.spec.auth.LoginPendingAction
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.spec.fast.capability.FastCapabilityService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import com.jalderel.ai.ui.widgets.music.Labeled
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.music.MusicPickerFragment
import com.jalderel.ai.ui.widgets.music.PickerCallbacks
import com.jalderel.ai.ui.widgets.music.TimeRange
import com.jalderel.ai.ui.widgets.task.TaskCenterView as TaskCenterAdapter
import com.jalderel.ai.ui.widgets.task.TaskCenterStore
import databinding.FragmentCreateHomeBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.BackPressResult
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Create tab: hosts the chat/gallery workspace, the composer mode list and the resident music picker.
 */
class CreateHomeFragment : AdaptiveBaseFragment(), PickerCallbacks {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; it is cleared there so
     * the fragment does not keep the destroyed view tree alive.
     */
    private var _b: FragmentCreateHomeBinding? = null
    /**
     * Throws NullPointerException if read outside the view's lifetime, so callbacks that may run
     * after onDestroyView must not touch it.
     */
    private val b get() = _b!!
    internal val binding get() = b

    /**
     * Assigned in onViewCreated from the binding and the mode adapter; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var renderer: FourSlotBinding
    @JvmField internal var popupWindow: PopupWindow? = null
    internal var taskAdapter: TaskCenterAdapter? = null
    internal var workspaceCoordinator: CreateWorkspaceCoordinator? = null

    internal var modeIndex: Int = 0
    private lateinit var modeAdapter: CreateWorkspaceModeAdapter
    @JvmField internal var sheetPopupWindow: PopupWindow? = null

    /**
     * These stores are scoped to this fragment, so they outlive view recreation but not the
     * fragment itself.
     */
    val workspaceStore: CreateWorkspaceStore by viewModels()
    @JvmField internal val mvAgentStoreLazy: Lazy<MvAgentStore> = viewModels()
    internal val mvAgentStore: MvAgentStore by mvAgentStoreLazy
    internal val taskCenterStore: TaskCenterStore by viewModels()
    @JvmField internal val createHomeStoreLazy: Lazy<CreateHomeStore> = viewModels()
    internal val createHomeStore: CreateHomeStore by createHomeStoreLazy
    /**
     * Scoped to the host activity, so other screens in the same activity share this instance; its
     * musicSubmit flow is how an onbeat music choice reaches this fragment.
     */
    @JvmField internal val musicHandoffLazy: Lazy<FastMusicHandoffViewModel> = activityViewModel()
    private val musicHandoffViewModel: FastMusicHandoffViewModel by musicHandoffLazy

    private val taskCenterCache: TaskCenterCache by inject()
    internal val tracker: AnalyticsTracker by inject()
    private val mvAgentRepository: MvAgentRepository by inject()
    private val capabilityService: FastCapabilityService by inject()
    @JvmField internal val sessionLazy: Lazy<com.jalderel.ai.spec.session.SessionService> = inject()
    private val authorizationService: FastCreateAuthorizationService by inject()
    internal val imageUploader: com.jalderel.ai.feature.create.briviren.BriviRenImageUploader by inject()
    internal val briviRenCreator: com.jalderel.ai.feature.create.briviren.BriviRenCreator by inject()

    /**
     * Both launchers are created as field initializers because AndroidX requires
     * registerForActivityResult before the fragment is created; each result is forwarded unchanged
     * to the store.
     */
    internal val pickPhotoAssetsLauncher =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()) { result ->
            CreateHomeResultHandler(this, 9).onActivityResult(result)
        }

    internal val pickImageLauncher =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.GetContent()) { result ->
            CreateHomeResultHandler(this, 0).onActivityResult(result)
        }

    /**
     * Back is always reported as handled. An open music picker is closed first; otherwise the
     * decision is left to the store through SystemBack.
     */
    fun onBackPressed(): BackPressResult {
        val musicPickerHost = b.musicPickerHost
        if (musicPickerHost.visibility == View.VISIBLE) {
            hideMusicPicker()
            return BackPressResult.HANDLED
        }
        workspaceStore.send(CreateWorkspaceUserIntent.SystemBack)
        return BackPressResult.HANDLED
    }

    /**
     * Hides the picker before handing the chosen operation to the activity-scoped handoff model,
     * so the picker never stays open over the result.
     */
    override fun onItemSelected(operation: Labeled) {
        hideMusicPicker()
        musicHandoffViewModel.setOperation(operation)
    }

    /**
     * A confirmed track with its optional time range goes to the store as MusicPicked; a null
     * range is passed through as is.
     */
    override fun onRangeChanged(music: MusicItem, timeRange: TimeRange?) {
        hideMusicPicker()
        workspaceStore.send(CreateWorkspaceUserIntent.MusicPicked(music, timeRange))
    }

    override fun onDismissed() {
        hideMusicPicker()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _b = FragmentCreateHomeBinding.inflate(inflater, container, false)
        return b.root
    }

    /**
     * The dismiss listener is cleared before dismissing so that tearing down the popup does not
     * run a callback against a view that is about to go away.
     */
    override fun onDestroyView() {
        popupWindow?.let { window ->
            window.setOnDismissListener(null)
            window.dismiss()
            popupWindow = null
        }
        super.onDestroyView()
        taskAdapter = null
        // Cleared last, after super, so that code running during super.onDestroyView can still
        // read the binding.
        _b = null
    }

    /**
     * Hiding or showing the tab re-checks the activity chrome; refreshMainActivityChrome does
     * nothing while hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        refreshMainActivityChrome()
    }

    /**
     * On every resume, cover thumbnails are warmed in the image cache and the chrome is refreshed
     * before any pending login action is handled.
     */
    override fun onResume() {
        super.onResume()
        prefetchTaskCenterThumbnails()
        refreshMainActivityChrome()
        val store = LoginPendingActionStore
        // The pending action is consumed only when it is the photo karaoke submit kind; any other
        // pending action is left in the store for the screen that owns it. Example: a pending
        // CompleteBriviRenSubmit is removed and turns into one SubmitPhoto.
        val action =
            if (store.peek() is LoginPendingAction.CompleteBriviRenSubmit) {
                store.consume() as? LoginPendingAction.CompleteBriviRenSubmit
            } else {
                null
            }
        if (action != null) {
            workspaceStore.send(CreateWorkspaceUserIntent.SubmitPhoto)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The returned value is cast to CreateWorkspaceState; any other type would throw
        // ClassCastException here.
        val state = workspaceStore.state.value
        val photo = state.briviRen
        val mvSettings = state.activeDraft
        val snapshot = CreateWorkspaceSnapshot(
            state.activeTab,
            state.activeMode,
            state.prompt,
            photo.persona,
            mvSettings.aspectRatio.apiValue,
            mvSettings.resolution.apiValue,
            mvSettings.autoMode,
            mvSettings.generationMode.name,
            mvSettings.isPublic,
            photo.spotlightText,
            photo.resolution.name,
        )
        // Only these four keys are written, and they are the exact keys onViewCreated reads back;
        // enum values are stored by name.
        outState.putString("ws_tab", snapshot.tab.name)
        outState.putString("ws_mode", snapshot.mode.name)
        outState.putString("ws_prompt", snapshot.prompt)
        outState.putString("ws_persona", snapshot.persona.name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first callback changes the active mode and the second opens the onbeat template
        // screen, the same destination as btnOnbeatGenerate.
        modeAdapter =
            CreateWorkspaceModeAdapter(
                { mode -> workspaceStore.send(CreateWorkspaceUserIntent.SelectMode(mode)) },
                { openOnbeatTemplates() },
            )

        renderer = FourSlotBinding(b, modeAdapter, null, null, 0)

        b.musicPickerHost.visibility = View.GONE

        b.btnOnbeatGenerate.setOnClickListener {
            openOnbeatTemplates()
        }

        // The two lambdas let the coordinator open the picker with the 30-second limit or close it
        // without holding a reference to the fragment's views.
        val coordinator = CreateWorkspaceCoordinator(
            this,
            mvAgentStore,
            mvAgentRepository,
            capabilityService,
            authorizationService,
            tracker,
            viewLifecycleOwner.lifecycleScope,
            { showMusicPicker(true) },
            { hideMusicPicker() },
        )
        workspaceCoordinator = coordinator
        // Registered with viewLifecycleOwner, so the listener is removed when the view is
        // destroyed and registered again with the new coordinator.
        childFragmentManager.setFragmentResultListener(
            "fast_seedance_authorization_result",
            viewLifecycleOwner,
        ) { _, bundle ->
            coordinator.handlePendingSeedanceAuthorizationResult(bundle)
        }

        // Mode chips scroll horizontally in layout order.
        b.rvModes.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        b.rvModes.adapter = modeAdapter

        val snapHelper = androidx.recyclerview.widget.LinearSnapHelper()
        snapHelper.attachToRecyclerView(b.rvModes)
        // The scroll listener receives the snap helper and this fragment.
        b.rvModes.addOnScrollListener(CreateModeScrollListener(snapHelper, this))

        // Keep the header and composer clear of system bars.
        val content = renderer.c as FragmentCreateHomeBinding
        val header = content.workspaceHeader
        val workspaceRoot: View = content.workspaceRoot
        val composer = content.composerContainer
        // The original paddings are read before any insets are applied and handed to the listener.
        val headerPaddingTop = header.paddingTop
        val composerPaddingBottom = composer.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(
            workspaceRoot,
            WorkspaceInsetsListener(header, headerPaddingTop, composer, composerPaddingBottom, renderer),
        )
        // Asks for an inset dispatch now, so the listener runs without waiting for the next layout
        // change.
        workspaceRoot.requestApplyInsets()

        val modes = (renderer.c as FragmentCreateHomeBinding).rvModes
        // Children may draw beyond the list's padding and bounds.
        modes.clipToPadding = false
        modes.clipChildren = false
        // Adds the spacing only when the list has no decoration yet, so gaps never stack. Example:
        // at density 2.75 the spacing is (2.75 × 8).toInt() = 22 px.
        if (modes.itemDecorationCount == 0) {
            val spacing = (modes.resources.displayMetrics.density * 8f).toInt()
            modes.addItemDecoration(SpacingItemDecoration(spacing, 2))
        }
        modes.viewTreeObserver.addOnPreDrawListener(ModeListPreDrawListener(modes, renderer))

        val promptEditor = (renderer.c as FragmentCreateHomeBinding).mvComposer.etMvPrompt
        // The prompt editor hides its enhance control and takes caption-2 text size and line
        // height plus fast_space_md for both remaining values.
        promptEditor.setEnhanceVisible(false)
        val editorResources = promptEditor.resources
        promptEditor.setTextMetrics(
            editorResources.getDimension(R.dimen.fast_text_caption_2_size),
            editorResources.getDimensionPixelSize(R.dimen.fast_text_caption_2_line_height),
            editorResources.getDimensionPixelSize(R.dimen.fast_space_md),
            editorResources.getDimensionPixelSize(R.dimen.fast_space_md),
        )
        promptEditor.setOnOverflowListener { workspaceCoordinator?.render(workspaceStore.state.value) }

        // The on-screen back button sends the same SystemBack intent as the system back key, but
        // does not close an open picker first.
        b.btnWorkspaceBack.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.SystemBack) }
        b.tabChat.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.SelectTab(CreateWorkspaceTab.CHAT)) }
        b.tabGallery.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.SelectTab(CreateWorkspaceTab.GALLERY)) }

        // The music-video chip opens the picker with no duration cap, while the photo chip below
        // passes true for a 30-second cap.
        b.mvComposer.chipMusic.setOnClickListener { showMusicPicker(false) }
        b.mvComposer.chipAspect.setOnClickListener(CreateHomeClickListener(this, 26))
        b.mvComposer.chipResolution.setOnClickListener(CreateHomeClickListener(this, 27))
        b.mvComposer.chipAuto.setOnClickListener(CreateHomeClickListener(this, 28))
        b.mvComposer.chipPublic.setOnClickListener(CreateHomeToggleClickListener(this, 1))
        b.mvComposer.chipWatermark.setOnClickListener(CreateHomeToggleClickListener(this, 0))
        // Switch changes carry the new checked value; the matching chips only report a click and
        // leave the new value to the store.
        b.mvComposer.switchWatermark.setOnCheckedChangeListener { _, checked ->
            CreateHomeItemHandler(this, 7)(checked)
        }
        b.mvComposer.chipModel.setOnClickListener(CreateHomeClickListener(this, 1))
        b.mvComposer.mvSendWrap.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.SubmitMv) }
        b.mvComposer.etMvPrompt.onDocumentChangedListener = { document ->
            CreateHomeItemHandler(this, 2)(document)
        }
        b.mvComposer.etMvPrompt.onEditorFocusChangeListener = { focused ->
            CreateHomeItemHandler(this, 3)(focused)
        }

        b.photoComposer.chipPhotoMusic.setOnClickListener { showMusicPicker(true) }
        b.photoComposer.chipPhotoResolution.setOnClickListener(CreateHomeClickListener(this, 4))
        b.photoComposer.switchSpotlight.setOnCheckedChangeListener { _, checked ->
            CreateHomeItemHandler(this, 4)(checked)
        }
        b.photoComposer.chipPhotoPublic.setOnClickListener(CreateHomeClickListener(this, 5))
        b.photoComposer.chipPhotoWatermark.setOnClickListener(CreateHomeClickListener(this, 6))
        b.photoComposer.switchPhotoWatermark.setOnCheckedChangeListener { _, checked ->
            CreateHomeItemHandler(this, 6)(checked)
        }
        // Each persona card selects one fixed persona: SOLO, DUET or PET.
        b.photoComposer.personaSolo.root.setOnClickListener {
            workspaceStore.send(CreateWorkspaceUserIntent.SelectPhotoPersona(CreateWorkspacePersona.SOLO))
        }
        b.photoComposer.personaDuet.root.setOnClickListener {
            workspaceStore.send(CreateWorkspaceUserIntent.SelectPhotoPersona(CreateWorkspacePersona.DUET))
        }
        b.photoComposer.personaPet.root.setOnClickListener {
            workspaceStore.send(CreateWorkspaceUserIntent.SelectPhotoPersona(CreateWorkspacePersona.PET))
        }
        b.photoComposer.btnPhotoSpecInfo.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoSpecHint) }
        // Photo slots are addressed by index 0 or 1; add, tap and delete each send the slot index
        // to the store.
        b.photoComposer.btnAddImage.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoAddMenu(0)) }
        b.photoComposer.btnAddImage1.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoAddMenu(1)) }
        b.photoComposer.ivPhotoSlot0.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoAddMenu(0)) }
        b.photoComposer.ivPhotoSlot1.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoAddMenu(1)) }
        b.photoComposer.btnDeleteSlot0.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.SetPhotoImage(0, null)) }
        b.photoComposer.btnDeleteSlot1.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.SetPhotoImage(1, null)) }
        b.photoComposer.btnSwapPhotos.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.SwapPhotoImages) }
        b.photoComposer.btnSpotlightInfo.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.OpenSpotlightHint) }
        b.photoComposer.btnScene.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.OpenPhotoDialog(com.jalderel.ai.feature.create.workspace.PhotoDialogType.SCENE)) }
        b.photoComposer.photoSendWrap.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.SubmitPhoto) }
        b.mvComposer.btnMvPlus.setOnClickListener { workspaceStore.send(CreateWorkspaceUserIntent.OpenMvAddMenu) }

        // Each listener forwards one child-fragment result key to the store as a matching intent,
        // with the Bundle unchanged; all are tied to the view lifecycle.
        childFragmentManager.setFragmentResultListener(
            "create_workspace_photo_scene",
            viewLifecycleOwner,
        ) { key, bundle ->
            CreateHomeResultHandler(this, 1).onFragmentResult(key, bundle)
        }

        childFragmentManager.setFragmentResultListener(
            "create_workspace_photo_custom",
            viewLifecycleOwner,
        ) { key, bundle ->
            CreateHomeResultHandler(this, 2).onFragmentResult(key, bundle)
        }

        childFragmentManager.setFragmentResultListener(
            "create_workspace_photo_assets",
            viewLifecycleOwner,
        ) { key, bundle ->
            CreateHomeResultHandler(this, 3).onFragmentResult(key, bundle)
        }

        childFragmentManager.setFragmentResultListener(
            "create_official_picks_result",
            viewLifecycleOwner,
        ) { key, bundle ->
            CreateHomeResultHandler(this, 4).onFragmentResult(key, bundle)
        }

        childFragmentManager.setFragmentResultListener(
            "fast_creative_picker_result",
            viewLifecycleOwner,
        ) { key, bundle ->
            CreateHomeResultHandler(this, 5).onFragmentResult(key, bundle)
        }

        childFragmentManager.setFragmentResultListener(
            "fast_custom_model_selection",
            viewLifecycleOwner,
        ) { key, bundle ->
            CreateHomeResultHandler(this, 6).onFragmentResult(key, bundle)
        }

        // Every emitted state is rendered by CreateHomeEffectCollector while the view is STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            HomeStateCollectionLauncher(this@CreateHomeFragment).run()
        }

        // Effects are collected separately from state, so one-off actions run even when the state
        // does not change.
        viewLifecycleOwner.lifecycleScope.launch {
            HomeSideEffectCollectionLauncher(this@CreateHomeFragment).run()
        }
        // The MV agent store's effects (login, credits, Pro, Seedance gates) and its SubmitCreation
        // command run through the MV workspace host.
        viewLifecycleOwner.lifecycleScope.launch { MvAgentSideEffectLauncher(this@CreateHomeFragment).run() }
        viewLifecycleOwner.lifecycleScope.launch { collectCommands() }

        // A music submission from the shared handoff model becomes an OnbeatMusicSelected intent
        // with the same item and time range.
        viewLifecycleOwner.lifecycleScope.launch {
            musicHandoffViewModel.uiStateFlow.collect(CreateHomeMusicHandoffCollector(this@CreateHomeFragment))
        }

        // Authorization state and MV-agent state both end up as the same MvComposerChanged intent,
        // so createHomeStore recomputes the composer from either source; the emitted values
        // themselves are not used.
        viewLifecycleOwner.lifecycleScope.launch {
            capabilityService.observe().collect {
                workspaceCoordinator?.renderComposer()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            mvAgentStore.state.collect {
                workspaceCoordinator?.renderComposer()
            }
        }

        // The gallery (taskAdapter, bound on EnsureGallery) renders taskCenterStore's state itself.

        // Composer output from createHomeStore is drawn through renderHome, separately from the
        // main workspace render.
        viewLifecycleOwner.lifecycleScope.launch {
            createHomeStore.state.collect { state ->
                workspaceCoordinator?.renderHome(state)
            }
        }

        // Session updates reach the workspace, MV agent and create home stores; a picked create
        // card opens its screen.
        viewLifecycleOwner.lifecycleScope.launch { collectSession() }
        viewLifecycleOwner.lifecycleScope.launch {
            collectSideEffects()
        }

        when {
            // A saved Bundle means recreation: the workspace is restored instead of being opened
            // fresh.
            savedInstanceState != null -> {
                val tabName = savedInstanceState.getString("ws_tab")
                val modeName = savedInstanceState.getString("ws_mode")
                // Restore needs both the tab and the mode key; if either is absent, restored is
                // null, no intent is sent at all, and Open is not sent either.
                val restored =
                    if (tabName != null && modeName != null) {
                        // An unknown stored name makes valueOf throw IllegalArgumentException,
                        // which runCatching turns into a default. Example: ws_mode = "UNKNOWN"
                        // restores as MUSIC_VIDEO, and a missing or unknown persona name becomes
                        // SOLO.
                        val tab = runCatching { CreateWorkspaceTab.valueOf(tabName) }
                            .getOrDefault(CreateWorkspaceTab.CHAT)
                        val mode = runCatching { CreateWorkspaceMode.valueOf(modeName) }
                            .getOrDefault(CreateWorkspaceMode.MUSIC_VIDEO)
                        val prompt = savedInstanceState.getString("ws_prompt").orEmpty()
                        val persona = runCatching {
                            CreateWorkspacePersona.valueOf(savedInstanceState.getString("ws_persona").orEmpty())
                        }.getOrDefault(CreateWorkspacePersona.SOLO)
                        // Only tab, mode, prompt and persona are saved; the rest falls back to defaults.
                        CreateWorkspaceSnapshot(
                            tab,
                            mode,
                            prompt,
                            persona,
                            MvAspectRatio.SIXTEEN_BY_NINE.apiValue,
                            MvResolution.P720.apiValue,
                            true,
                            "FAST",
                            true,
                            false,
                            "P720",
                        )
                    } else {
                        null
                    }

                restored?.let { workspaceRestore ->
                    workspaceStore.send(CreateWorkspaceUserIntent.Restore(workspaceRestore))
                }
            }

            else -> {
                // First creation, with no saved state, starts the workspace through Open.
                workspaceStore.send(CreateWorkspaceUserIntent.Open)
            }
        }

        refreshMainActivityChrome()

        val activity = requireActivity()
        // A capture run is enabled either by the boolean extra "qa-capture-create" or by a launch
        // URI whose "qa" query parameter equals "capture-create".
        val isExternalQaCapture =
            activity.intent.getBooleanExtra("qa-capture-create", false)
        val isDeepLinkQaCapture =
            activity.intent.data?.getQueryParameter("qa") == "capture-create"
        if (isExternalQaCapture || isDeepLinkQaCapture) {
            // After a 2000 ms delay the gallery tab and then the chat tab are clicked in that
            // order, so the screen ends on the chat tab. The coroutine is tied to the view
            // lifecycle, so it is cancelled if the view goes away during the delay.
            viewLifecycleOwner.lifecycleScope.launch {
                delay(2_000)
                b.tabGallery.performClick()
                b.tabChat.performClick()
            }
        }
    }

    /**
     * With limitDuration true the picker is capped at 30 seconds; with false any earlier cap is
     * cleared. The host is made visible and insets are requested before the fragment is shown.
     */
    internal fun showMusicPicker(limitDuration: Boolean) {
        val state = workspaceStore.state.value
        val maxDurationSeconds: Float? = if (limitDuration) 30f else null
        b.musicPickerHost.visibility = View.VISIBLE
        b.musicPickerHost.requestApplyInsets()

        // A picker found under the tag is reused, not rebuilt: its arguments are rewritten in
        // place and the fragment is shown again, which keeps its state between openings.
        val existing = childFragmentManager.findFragmentByTag("resident_music_picker") as? MusicPickerFragment
        if (existing != null) {
            val arguments = existing.arguments ?: Bundle()
            // The cap is written only when it is a finite positive number; otherwise the key is
            // removed, so a previous 30-second cap does not carry over to an uncapped opening.
            if (maxDurationSeconds != null && maxDurationSeconds.isFinite() && maxDurationSeconds > 0f) {
                arguments.putFloat("fast_max_duration_seconds", maxDurationSeconds)
            } else {
                arguments.remove("fast_max_duration_seconds")
            }
            // The current selected music and range are written into the arguments so the picker
            // opens on what the workspace already holds.
            MusicPickerFragment.putSelection(arguments, state.music, state.musicTrimRange)
            existing.arguments = arguments
            // A picker whose view already exists would not see new arguments by itself, so
            // reloadArguments is called; with no view, the arguments are read when the view is
            // created.
            if (existing.view != null) {
                existing.reloadArguments()
            }
            // commitNow makes the fragment visible before this method returns, and allowStateLoss
            // lets the commit go through even after the state has been saved.
            childFragmentManager.commitNow(allowStateLoss = true) {
                show(existing)
            }
            return
        }

        // First opening: time-range editing and fast mode are always turned on, and the cap key is
        // present only for the limited case.
        val bundle = bundleOf("show_time_range" to true, "fast_mode" to true)
        if (maxDurationSeconds != null) {
            bundle.putFloat("fast_max_duration_seconds", maxDurationSeconds)
        }
        MusicPickerFragment.putSelection(bundle, state.music, state.musicTrimRange)
        childFragmentManager.commitNow(allowStateLoss = true) {
            val containerId = b.musicPickerHost.id
            val created = MusicPickerFragment()
            // This flag is set on every picker created here.
            bundle.putBoolean("retain_after_close", true)
            created.arguments = bundle
            // The tag is the key that both showMusicPicker and hideMusicPicker use to find this
            // picker again.
            add(containerId, created, "resident_music_picker")
        }
    }

    internal fun hideMusicPicker() {
        // The resident picker stays attached; it is only hidden.
        val picker = childFragmentManager.findFragmentByTag("resident_music_picker") as? MusicPickerFragment
        // Hides the picker only when it exists and is not already hidden, so repeated calls do not
        // run empty transactions; the host container is collapsed in every case.
        if (picker != null && !picker.isHidden) {
            childFragmentManager.commitNow(allowStateLoss = true) {
                hide(picker)
            }
        }
        b.musicPickerHost.visibility = View.GONE
    }

    /**
     * Opens the onbeat template screen in a separate activity and then suppresses the transition
     * animation.
     */
    internal fun openOnbeatTemplates() {
        val activity = requireActivity()
        val context = requireContext()

        startActivity(Intent(context, OnbeatTemplateActivity::class.java))
        // From API 34 the transition is handled through c_2.x; below that, the deprecated
        // overridePendingTransition(0, 0) removes the enter and exit animations.
        if (Build.VERSION.SDK_INT >= 34) {
            activity.overrideActivityTransition(android.app.Activity.OVERRIDE_TRANSITION_OPEN, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            activity.overridePendingTransition(0, 0)
        }
    }

    internal fun refreshMainActivityChrome() {
        // While this tab is hidden it never forces the chrome on, so it cannot override another
        // tab. It only asks for the chrome when the host activity implements CreateWorkspaceHost.
        if (isHidden) return
        (activity as? CreateWorkspaceHost)?.setWorkspaceChromeVisible(true)
    }

    private fun prefetchTaskCenterThumbnails() {
        // Does nothing when there is no cached task-center snapshot or the fragment is detached
        // from its context.
        val snapshot = taskCenterCache.latest() ?: return
        val context = context ?: return
        // Takes the first six non-null, non-blank cover URLs in list order. Example: ten items, of
        // which two have no cover and one has a blank cover, give the first six of the remaining
        // seven.
        val thumbnailUrls =
            snapshot
                .items
                .asSequence()
                .mapNotNull { item -> item.coverUrl }
                .filter { url -> url.isNotBlank() }
                .take(6)
                .toList()
        if (thumbnailUrls.isEmpty()) return

        // Each URL is queued once, asynchronously, at 360 by 640 with FILL scale and inexact
        // precision. The memory cache key is the URL itself, so a later request that uses the same
        // key can be served from memory.
        val imageLoader = Coil.imageLoader(context)
        thumbnailUrls.forEach { url ->
            imageLoader.enqueue(
                ImageRequest
                    .Builder(context)
                    .data(url)
                    .size(360, 640)
                    .scale(Scale.FILL)
                    .precision(Precision.INEXACT)
                    .memoryCacheKey(url)
                    .build(),
            )
        }
    }
}
