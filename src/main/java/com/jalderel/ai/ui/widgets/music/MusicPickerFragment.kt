package com.jalderel.ai.ui.widgets.music

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.IntOffset
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.music.MusicPlatformOption
import app.music.MusicPlatformPopover
import app.music.PlatformLoadState
import app.music.PlatformType
import app.music.toSelection
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.fast.upload.FastMusicUploadService
import com.jalderel.ai.spec.fast.waveform.AudioWaveformService
import com.jalderel.ai.spec.music.MusicService
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.spec.upload.UploadService
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import com.jalderel.ai.ui.widgets.state.EmptyStateView
import kotlinx.coroutines.Job
import navigation.NavigatorHolder
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * The music picker screen: trending and used lists, search, pasted links, local uploads, preview
 * playback and the trim range. State lives in [MusicPickerStore]; its commands run here through
 * [CommandCollector], and the chosen track goes back to the host through [PickerCallbacks].
 */
class MusicPickerFragment : AdaptiveBaseFragment() {
    @get:JvmName("storeValue")
    val store: MusicPickerStore by viewModels()

    /** Callers name the store both ways (`store`, `getStore()`); both are the one view-model store. */
    fun getStore(): MusicPickerStore = store

    /** The running list load; DispatchLambda clears it when that job ends. */
    var loadJob: Job? = null

    /** The pending debounced search; each keystroke cancels it (SearchTextWatcher). */
    var searchJob: Job? = null

    /** The pending preview of a link typed into the link field (previewDelay). */
    var linkPreviewJob: Job? = null

    // Saving a link or user asset, or a local upload waiting for recognition.
    var uploadJob: Job? = null
    var durationJob: Job? = null
    var trendingRetryJob: Job? = null
    var usedTracksJob: Job? = null
    var recognitionJob: Job? = null

    var lastPastedUrl: String? = null
    var pendingMyAudioLogin = false
    var pendingMyAudioOpen = false
    var extraBottomPadding = 0

    lateinit var binding: MusicPickerBinding
    internal lateinit var musicListAdapter: MusicAdapter
    internal lateinit var usedTrackAdapter: UsedTrackAdapter
    val usedTracksRecycler: RecyclerView get() = binding.rvUsedTracks
    val usedEmptyView: EmptyStateView get() = binding.root.findViewById(R.id.used_empty_view)
    val fastUsedEmptyView: EmptyStateView get() = binding.root.findViewById(R.id.fast_used_empty_view)
    val usedLoggedOutView: EmptyStateView get() = binding.root.findViewById(R.id.used_logged_out_view)
    val trendingErrorView: EmptyStateView get() = binding.root.findViewById(R.id.trending_error_view)

    /** The recognised track the bottom panel shows; cleared when the panel leaves recognition. */
    var activeRecognition: SelectedTrack? = null

    // Platform popover state, read by the Compose host.
    val selectedPlatform = mutableStateOf(PlatformType.ALL.toSelection())
    val platformFilters = mutableStateOf(emptyList<MusicPlatformOption>())
    val isProcessing = mutableStateOf(false)
    val timeRangeOffset = mutableStateOf(IntOffset.Zero)
    val platformError = mutableStateOf<String?>(null)
    val platformLoadState = mutableStateOf<PlatformLoadState?>(null)

    @get:JvmName("musicServiceValue")
    val musicService: MusicService by lazy(ResolveMusicService(this))
    fun getMusicService(): MusicService = musicService
    val platformMapLazy: Lazy<UsedTracksStore> = lazy(FragmentInjectLambda(this))
    val platformLazy: Lazy<NavigatorHolder> = lazy(FragmentMusicServiceProvider(this))
    val fastServiceLazy: Lazy<FastMusicSelectionService> = lazy(FastMusicSelectionServiceProvider(this))
    val fastWorkspaceLazy: Lazy<FastMusicUploadService> = lazy(FastMusicUploadServiceProvider(this))
    val uploadLazy: Lazy<AudioWaveformService> = lazy(AudioWaveformServiceProvider(this))
    internal val trimLazy: Lazy<MusicStaging> = lazy(SelectionServiceProvider(this))
    val musicRepositoryLazy: Lazy<UploadService> = lazy(UploadServiceProvider2(this))
    val sessionLazy: Lazy<SessionService> = lazy(FragmentSessionServiceProvider(this))

    @get:JvmName("fastRepositoryValue")
    internal val fastRepository: FastMusicRepository by lazy { MusicPickerClickAction(0, this)() as FastMusicRepository }
    internal fun getFastRepository(): FastMusicRepository = fastRepository

    val waveformController: WaveformController by lazy { MusicPickerClickAction(2, this)() as WaveformController }

    lateinit var fileLauncher: ActivityResultLauncher<Array<String>>

    val pickerState: StateFlow<MusicPickerState> get() = store.state

    @get:JvmName("isFastModeValue")
    val isFastMode: Boolean get() = arguments?.getBoolean("fast_mode") == true
    fun isFastMode(): Boolean = isFastMode
    fun isFastPicker(): Boolean = isFastMode

    /** Shown inside another screen (the create home keeps one picker and hides it) rather than its own activity. */
    val isEmbedded: Boolean get() = arguments?.getBoolean("retain_after_close") == true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fileLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument(), MusicPickerResultListener(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MusicPickerBinding.bind(inflater.inflate(R.layout.fragment_music_picker, container, false))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        musicListAdapter = MusicAdapter({ MusicPickerCallback(this, 0)(it) }, { MusicPickerCallback(this, 1)(it.id) }, isFastMode)
        usedTrackAdapter = UsedTrackAdapter(MusicPickerCallback(this, 2), MusicPickerCallback(this, 3), !isFastMode)
        binding.rvMusics.layoutManager = LinearLayoutManager(requireContext())
        binding.rvMusics.adapter = musicListAdapter
        binding.rvUsedTracks.layoutManager = LinearLayoutManager(requireContext())
        binding.rvUsedTracks.adapter = usedTrackAdapter
        for (list in listOf(binding.rvMusics, binding.rvUsedTracks)) {
            list.addOnScrollListener(MusicListScrollListener(this, 0))
            list.addOnScrollListener(MusicListScrollListener(this, 1))
        }
        binding.searchInput.addTextChangedListener(SearchTextWatcher(this))
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, MusicPickerResultListener(this))

        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch { store.commands.collect(CommandCollector(scope, this@MusicPickerFragment)) }
        scope.launch { LifecycleCollector(this@MusicPickerFragment).collect() }
        scope.launch { MusicPickerStateCollector(this@MusicPickerFragment).collect() }
        scope.launch { MusicPickerLoadCollector(this@MusicPickerFragment).collect() }
        scope.launch { StateCollectionLauncher(this@MusicPickerFragment).start() }
        // The picker's own buttons; the bottom cancel and confirm follow the recognised track (ScreenStateCollector).
        with(binding) {
            listOf(btnFilter, btnMyAudio, btnSkip, btnBottomSkip, btnTrending, btnUsed).forEachIndexed { kind, button ->
                button.setOnClickListener(MusicPickerClickListener2(this@MusicPickerFragment, kind))
            }
            uploadCard.setOnClickListener(MusicPickerClickListener2(this@MusicPickerFragment, 8))
            btnLinkSubmit.setOnClickListener(MusicPickerClickListener2(this@MusicPickerFragment, 9))
        }
        scope.launch { MusicStateCollector(this@MusicPickerFragment) }
        scope.launch { sessionLazy.value.isLoggedInFlow.drop(1).collect { store.send(MusicPickerUserIntent.LoginStateChanged(it)) } }
        scope.launch { sessionLazy.value.isPremiumFlow.drop(1).collect { store.send(MusicPickerUserIntent.PremiumStateChanged(it)) } }
        setupPopoverHost()
        reloadArguments()
    }

    /** Hosts the platform filter popover over the picker; it shows while isProcessing is true. */
    fun setupPopoverHost() {
        val host = ComposeView(requireContext())
        host.setContent {
            MusicPlatformPopover(
                selectedPlatform.value, platformFilters.value, platformLoadState.value, isProcessing.value,
                timeRangeOffset.value, MusicPickerCallback(this, 8), { MusicPickerClickAction(6, this)() }, platformError.value,
            )
        }
        (binding.root as ViewGroup).addView(host)
    }

    /** Reads the picker's arguments again (fast mode, duration cap, previous track) and starts loading. */
    fun reloadArguments() {
        val args = arguments ?: Bundle()
        val cap = args.getFloat("fast_max_duration_seconds", Float.NaN).takeIf { it.isFinite() && it > 0f }
        val session = sessionLazy.value.currentSession.value
        store.send(MusicPickerUserIntent.LoadInitial(session.isLoggedIn, isFastMode, session.isPremium, cap))
        if (isFastMode) store.send(MusicPickerUserIntent.SetShowTimeRangeSelector(args.getBoolean("show_time_range")))
        // The host's current track (written by putSelection) opens selected, with its range.
        val musicId = args.getString("music_id") ?: return reloadPreviousTrack(args)
        store.send(MusicPickerUserIntent.SelectMusic(MusicItem(musicId, args.getString("music_title").orEmpty(),
            args.getString("music_artist").orEmpty(), args.getString("music_url").orEmpty(), args.getLong("music_duration"))))
        val start = args.getInt("time_range_start", -1)
        val end = args.getInt("time_range_end", -1)
        if (start >= 0 && end > start) store.send(MusicPickerUserIntent.SetTimeRange(start, end))
    }

    /** The previous track as MusicPickerUtils.createPickerIntent writes it (prev_* extras) opens selected. */
    private fun reloadPreviousTrack(args: Bundle) {
        val musicId = args.getString("prev_music_id") ?: return
        store.send(MusicPickerUserIntent.SelectMusic(MusicItem(musicId, args.getString("prev_title").orEmpty(),
            args.getString("prev_artist").orEmpty(), args.getString("prev_url").orEmpty(), args.getLong("prev_duration"),
            args.getString("prev_cover"), sn = args.getString("prev_sn"), platform = args.getString("prev_platform"))))
        val start = args.getInt("prev_trim_start", -1)
        val end = args.getInt("prev_trim_end", -1)
        if (start >= 0 && end > start) store.send(MusicPickerUserIntent.SetTimeRange(start, end))
    }

    /** The link field gained or lost focus: its text follows the store again once it is left. */
    fun onInputFocusChanged() = renderSecondary(store.state.value)

    /** Renders what this screen draws itself: the link input and the bottom padding (ScreenStateCollector kind 21 draws the rest, the selection panel through renderPrimary). */
    fun render(state: MusicPickerState) {
        renderSecondary(state)
        updateBottomPadding(state)
    }

    fun renderState(state: MusicPickerState) = render(state)

    /** The selected track's panel: recognition section and the bottom actions. */
    fun renderPrimary(state: MusicPickerState) {
        val selected = state.selectedTrack != null || state.selectedMusic != null
        binding.recognitionSectionContainer.visibility = if (selected) View.VISIBLE else View.GONE
        binding.inputSectionContainer.visibility = if (selected) View.GONE else View.VISIBLE
        binding.btnBottomConfirm.isEnabled = state.selectedTrack?.status == 9 || state.selectedMusic != null
        binding.btnBottomPlay.visibility = if (state.isPlaying) View.GONE else View.VISIBLE
        binding.btnBottomStop.visibility = if (state.isPlaying) View.VISIBLE else View.GONE
    }

    /** The link input follows the pasted link the store holds. */
    fun renderSecondary(state: MusicPickerState) {
        if (binding.linkInput.text?.toString() != state.pastedLink && !binding.linkInput.hasFocus()) {
            binding.linkInput.setText(state.pastedLink)
        }
    }

    /** Keeps the footer above the keyboard: its padding is the keyboard's height while it shows. */
    fun updateBottomPadding(state: MusicPickerState) {
        val footer = binding.footerPanel
        footer.setPadding(footer.paddingLeft, footer.paddingTop, footer.paddingRight, extraBottomPadding)
    }

    /** Asks for the duration of every visible track whose duration is still unknown. */
    fun reportVisibleItems(recycler: RecyclerView, items: List<MusicItem>) {
        val manager = recycler.layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        val last = manager.findLastVisibleItemPosition()
        if (first < 0 || last < first) return
        for (index in first..minOf(last, items.size - 1)) {
            val item = items[index]
            val id = item.id.toLongOrNull() ?: continue
            if (item.durationMs <= 0L) store.send(MusicPickerUserIntent.ItemAppeared(id))
        }
    }

    fun hideKeyboard() {
        val view = view ?: return
        requireContext().getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Cancels the work tied to the current selection: saving, recognition and duration polling. */
    fun cancelPendingJobs() {
        uploadJob?.cancel()
        uploadJob = null
        recognitionJob?.cancel()
        recognitionJob = null
        durationJob?.cancel()
        durationJob = null
    }

    /** A picked catalogue track is saved to the user's library so its duration and beats can be read. */
    fun requestMusicRecognition(item: MusicItem) {
        if (isFastMode || item.url.isBlank()) return
        uploadJob = viewLifecycleOwner.lifecycleScope.launch { saveMusicToLibrary(item.id, item.url) }
    }

    suspend fun saveMusicToLibrary(pendingId: String, uploadUrl: String) {
        musicService.saveMusic(copyUrl = uploadUrl).fold(
            onSuccess = { saved ->
                val musicId = (saved as? Number)?.toLong() ?: saved?.toString()?.toLongOrNull()
                if (musicId == null) {
                    store.send(MusicPickerResultIntent.MusicSaveFailed(pendingId, null))
                } else {
                    store.send(MusicPickerResultIntent.MusicSavedSuccess(pendingId, musicId))
                    startDurationPolling(musicId)
                }
            },
            onFailure = { store.send(MusicPickerResultIntent.MusicSaveFailed(pendingId, it.message)) },
        )
    }

    suspend fun submitPastedLink(command: MusicPickerCommand.SaveMusicByUrl) = handleSaveMusicByUrlCommand(command)

    /** A pasted link goes to the store, which recognises it; the same link is not sent twice in a row. */
    fun submitPastedLink(raw: String, autoPreview: Boolean) {
        val link = raw.trim()
        if (link.isBlank() || (!autoPreview && link == lastPastedUrl)) return
        lastPastedUrl = link
        hideKeyboard()
        store.send(MusicPickerUserIntent.PasteLink(link))
    }

    suspend fun saveUserAsset(command: MusicPickerCommand.SaveMusicByUserAsset) = saveMusicByUserAsset(command)

    fun startDurationPolling(musicId: Long) {
        durationJob?.cancel()
        durationJob = viewLifecycleOwner.lifecycleScope.launch { MusicInfoPoller(this@MusicPickerFragment, musicId).run(this) }
    }

    /** Loads the platforms the popover offers (the fast catalogue's in fast mode), led by "All". */
    suspend fun loadPlatformConfigs() {
        platformLoadState.value = PlatformLoadState.Loading
        if (isFastMode) {
            fastRepository.fetchAvailablePlatforms()
                .onSuccess { configs ->
                    store.send(MusicPickerResultIntent.FastPlatformConfigsLoaded(configs, PlatformType.ALL.label))
                    showPlatforms(configs.mapNotNull { c -> c.platform?.let { MusicPlatformOption(it, c.desc ?: it, c.icon?.value, R.drawable.ic_music_platform) } })
                }
                .onFailure { store.send(MusicPickerResultIntent.FastPlatformConfigLoadFailed(it.message)); showPlatformError(it) }
            return
        }
        musicService.getPlatformConfigs()
            .onSuccess { configs ->
                store.send(MusicPickerResultIntent.PlatformConfigsLoaded(configs))
                showPlatforms(configs.filter { it.available == 1 }.map { MusicPlatformOption(it.platform, it.desc, null, R.drawable.ic_music_platform) })
            }
            .onFailure { showPlatformError(it) }
    }

    private fun showPlatforms(options: List<MusicPlatformOption>) {
        platformFilters.value = if (options.isEmpty()) emptyList() else listOf(PlatformType.ALL.toSelection()) + options
        platformLoadState.value = if (options.isEmpty()) PlatformLoadState.Empty else PlatformLoadState.Success
    }

    private fun showPlatformError(error: Throwable) {
        platformError.value = error.message
        platformLoadState.value = PlatformLoadState.Error
    }

    suspend fun loadTrendingTracks(command: MusicPickerCommand.FetchTrending) = loadTrendingTracks(command.anchor, command.platform)

    suspend fun loadTrendingTracks(anchor: String?, platform: String?) {
        musicService.listTrendingSongs(anchor, PAGE_SIZE, platform).fold(
            onSuccess = { page ->
                val items = page.list.mapNotNull { song ->
                    val id = song.musicId ?: return@mapNotNull null
                    MusicItem(id.toString(), song.name.orEmpty(), song.author.orEmpty(), song.url.orEmpty(), 0L,
                        song.coverUrl, sn = song.sn, platform = song.platform)
                }
                store.send(MusicPickerResultIntent.TrendingTracksLoaded(items, page.anchor, !page.end))
            },
            onFailure = { store.send(MusicPickerResultIntent.TrendingFetchFailed(it.message)) },
        )
    }

    suspend fun loadUsedTracks(command: MusicPickerCommand.FetchUsedTracks) = loadUsedTracks(command.anchor)

    suspend fun loadUsedTracks(anchor: String?) {
        musicService.listUsedTracks(anchor, PAGE_SIZE).fold(
            onSuccess = { page ->
                val items = page.list.map { track ->
                    MusicItem(track.musicId.toString(), track.name.orEmpty(), track.author.orEmpty(), track.url.orEmpty(), 0L,
                        track.coverUrl, status = track.status, sn = track.sn, platform = track.platform)
                }
                store.send(MusicPickerResultIntent.UsedTracksLoaded(items))
            },
            onFailure = { store.send(MusicPickerResultIntent.UsedTracksFetchFailed(it.message)) },
        )
    }

    suspend fun loadItemDuration(command: MusicPickerCommand.FetchItemDuration) = loadItemDuration(command.musicId)

    /** Looks the track's duration up for the list (and returns it in ms, 0 when unknown). */
    suspend fun loadItemDuration(musicId: Long): Long {
        val duration = musicService.getMusicInfo(musicId).getOrNull()?.duration
        if (duration != null && duration > 0f) {
            store.send(MusicPickerResultIntent.ItemDurationLoaded(musicId, (duration * 1000f).toLong()))
            return (duration * 1000f).toLong()
        }
        store.send(MusicPickerResultIntent.ItemDurationFailed(musicId))
        return 0L
    }

    suspend fun debounceFastTrim(command: MusicPickerCommand.DebounceFastTrimCommit) = fastTrimDebounceJob(this, command)

    suspend fun uploadMusic(taskId: String, uri: Uri) = UploadMusicCoroutine(this, taskId, uri)()

    suspend fun uploadAndRecognize(uri: Uri) = UploadTrackCoroutine(this, uri).run()

    /** Display name and size of a picked file, read from the content provider. */
    fun queryUploadFileInfo(uri: Uri): Pair<String, Long?> = UriImporter.readMetadata(requireContext(), uri)

    private fun host(): PickerCallbacks? = (parentFragment as? PickerCallbacks) ?: (activity as? PickerCallbacks)

    fun returnSelectedMusic(music: MusicItem, timeRange: TimeRange?) {
        host()?.onRangeChanged(music, timeRange)
    }

    fun returnPendingUpload(source: Labeled) {
        host()?.onItemSelected(source)
    }

    fun finishPicker() {
        host()?.onDismissed()
    }

    companion object {
        private const val PAGE_SIZE = 20

        /** Fragment tags the hosts give the picker. */
        @JvmField
        val pickerTags = listOf("resident_music_picker")

        /** Duration presets (seconds) outside fast mode. */
        @JvmField
        val defaultList = listOf(15, 30, 60)

        /** Fast mode presets: 0 is the full track and -1 a custom length. */
        @JvmField
        val fastDurationPresets = listOf(10, 15, 30, 60, 120, 0, -1)

        @JvmField
        val ITEMS = fastDurationPresets

        /** Writes the current track and range with the same keys the picker's result carries. */
        fun putSelection(arguments: Bundle, music: MusicItem?, range: TimeRange?) {
            if (music == null) {
                arguments.remove("music_id")
            } else {
                arguments.putString("music_id", music.id)
                arguments.putString("music_title", music.title)
                arguments.putString("music_artist", music.artist)
                arguments.putString("music_url", music.url)
                arguments.putLong("music_duration", music.durationMs)
            }
            arguments.putInt("time_range_start", range?.startSec ?: -1)
            arguments.putInt("time_range_end", range?.endSec ?: -1)
        }

        @JvmStatic
        fun submitPastedLink(fragment: MusicPickerFragment, text: String, autoPreview: Boolean) =
            fragment.submitPastedLink(text, autoPreview)

        @JvmStatic
        fun applyLinkInput(fragment: MusicPickerFragment, text: String, autoPreview: Boolean) =
            fragment.submitPastedLink(text, autoPreview)

        @JvmStatic
        fun queryUploadFileInfo(fragment: MusicPickerFragment, uri: Uri): Pair<String, Long?> = fragment.queryUploadFileInfo(uri)

        /**
         * Applies the typed custom duration once: a preset choice or an earlier apply wins, and
         * only a positive whole number of seconds is sent.
         */
        @JvmStatic
        fun applyCustomDuration(
            customHandled: Ref.BooleanRef,
            presetHandled: Ref.BooleanRef,
            focusHandled: Ref.BooleanRef,
            state: MusicPickerState,
            input: Ref.ObjectRef<out View>,
            fragment: MusicPickerFragment,
        ) {
            if (customHandled.element || presetHandled.element) return
            val seconds = (input.element as? EditText)?.text?.toString()?.trim()?.toIntOrNull() ?: return
            if (seconds <= 0) return
            customHandled.element = true
            focusHandled.element = false
            fragment.store.send(MusicPickerUserIntent.SetCustomDuration(seconds))
        }

        /** Losing focus applies the custom duration only if the field had taken focus. */
        @JvmStatic
        fun onInputFocusLost(
            customHandled: Ref.BooleanRef,
            presetHandled: Ref.BooleanRef,
            focusHandled: Ref.BooleanRef,
            state: MusicPickerState,
            input: Ref.ObjectRef<out View>,
            fragment: MusicPickerFragment,
        ) {
            if (!focusHandled.element) return
            applyCustomDuration(customHandled, presetHandled, focusHandled, state, input, fragment)
        }
    }
}
