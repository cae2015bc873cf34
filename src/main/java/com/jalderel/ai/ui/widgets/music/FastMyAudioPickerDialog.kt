/*
 * Presents the current session's audio tracks from fetchTextToAudioPages in a sheet dialog and
 * pages through them by cursor. onViewCreated binds the views, then either loads the first page or
 * shows the login prompt. loadPage serves both the first load and appends. When a fetch ends, it
 * stores the cursor and end flag and switches between the list, the spinner, the load-more button
 * and the state panel. showStatePanel renders the empty, error and login states. The extension at
 * the end opens the sheet under a fixed tag, so it opens only once per fragment.
 */
package com.jalderel.ai.ui.widgets.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import com.jalderel.ai.feature.create.workspace.MyAudioAdapter
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import com.jalderel.ai.spec.fast.upload.FastMusicUploadService
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.ui.widgets.dialog.AppCenterSheetDialogFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class FastMyAudioPickerDialog : AppCenterSheetDialogFragment() {

    @JvmField internal val viewModel: Lazy<FastMusicSelectionService> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, SelectionServiceProvider2(this))
    @JvmField internal val audioService: Lazy<FastMusicUploadService> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, UploadServiceProvider(this))
    private val sessionService: SessionService by lazy(LazyThreadSafetyMode.SYNCHRONIZED, DialogSessionServiceProvider(this))
    internal val audioLoader by lazy { DialogAction(this, 0).invoke() as FastMusicRepository }

    private val pageSize = 16

    override fun getHorizontalMargin(): Int = pageSize

    /**
     * This is a tenth of the screen height in dp: 2400 px at density 3.0 gives 800 dp, so 80.
     */
    override fun getTopMargin(): Int =
        (resources.displayMetrics.heightPixels / resources.displayMetrics.density).toInt() / 10

    override fun getBottomMargin(): Int =
        (resources.displayMetrics.heightPixels / resources.displayMetrics.density).toInt() / 10

    var musicRepository: MusicPickerCallback? = null

    var audioDispatcher: MusicPickerClickAction? = null

    internal lateinit var recycler: RecyclerView
    internal lateinit var progress: ProgressBar
    internal lateinit var statePanel: View
    private lateinit var stateIcon: ImageView
    private lateinit var stateTitle: TextView
    private lateinit var stateSubtitle: TextView
    private lateinit var stateAction: TextView
    internal lateinit var loadMore: TextView
    private lateinit var closeButton: View
    internal lateinit var adapter: MyAudioAdapter

    /**
     * Holds the anchor returned with the last page, and it is passed back only when appending.
     */
    internal var cursor: String? = null
    private val sessionCheck by lazy { {
        sessionService.currentSession.value.isLoggedIn
    } }

    private var loadJob: Job? = null

    /**
     * Set when a page reports end or comes back without an anchor, and it blocks further appends.
     */
    internal var reachedEnd = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fast_my_audio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler = view.findViewById(R.id.fast_my_audio_list)
        progress = view.findViewById(R.id.fast_my_audio_progress)
        statePanel = view.findViewById(R.id.fast_my_audio_state)
        stateIcon = view.findViewById(R.id.fast_my_audio_state_icon)
        stateTitle = view.findViewById(R.id.fast_my_audio_state_title)
        stateSubtitle = view.findViewById(R.id.fast_my_audio_state_subtitle)
        stateAction = view.findViewById(R.id.fast_my_audio_state_action)
        loadMore = view.findViewById(R.id.fast_my_audio_load_more)
        adapter = MyAudioAdapter { track -> SwitchLambda(this, 25)(track) }
        recycler.layoutManager = if (isTwoColumnLayout()) GridLayoutManager(requireContext(), 2) else LinearLayoutManager(requireContext())
        recycler.itemAnimator = null
        recycler.adapter = adapter
        closeButton = view.findViewById(R.id.fast_my_audio_close)
        closeButton.setOnClickListener { dismiss() }
        // The button always appends from the stored cursor.
        loadMore.setOnClickListener { loadPage(append = true) }
        // A logged-out user sees the login prompt and no fetch is started.
        if (sessionService.currentSession.value.isLoggedIn) {
            loadPage(append = false)
            return
        }
        showLoginPrompt()
    }

    override fun onDestroyView() {
        // Stops a fetch still in flight so its callbacks don't update views that are being torn
        // down.
        loadJob?.cancel()
        recycler.adapter = null
        (view as? ViewGroup)?.let { TouchDelegateHelper.clearTouchDelegate(it) }
        super.onDestroyView()
    }

    private fun isTwoColumnLayout(): Boolean {
        val dp = (resources.displayMetrics.widthPixels / resources.displayMetrics.density).toInt()
        // For example, 1080 px at density 2.625 is 411 dp, which gives one column; a 700 dp or
        // wider screen gets a two-column grid.
        return dp >= 700
    }

    fun loadPage(append: Boolean) {
        // Drops the call while a fetch is running, and drops appends after the last page, so a
        // page is never requested twice at once.
        if (loadJob?.isActive == true || (append && reachedEnd)) return
        if (!sessionService.currentSession.value.isLoggedIn) {
            showLoginPrompt()
            return
        }

        // A full load starts from null, which fetches the first page again.
        val pageCursor = if (append) cursor else null
        statePanel.visibility = View.GONE
        // Appending keeps the list on screen and turns the button into a dimmed, disabled loading
        // indicator; a full load hides the list behind the spinner.
        if (append) {
            progress.visibility = View.GONE
            recycler.visibility = View.VISIBLE
            loadMore.visibility = View.VISIBLE
            loadMore.isEnabled = false
            loadMore.alpha = 0.48f
            loadMore.setText(R.string.music_my_audio_loading_more)
        } else {
            progress.visibility = View.VISIBLE
            recycler.visibility = View.GONE
            loadMore.visibility = View.GONE
        }
        // Visible controls have changed, so their touch delegates are registered again.
        refreshPanelLayout()

        // Runs in the view lifecycle scope, so the job ends with the view.
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                audioLoader.fetchTextToAudioPages(pageCursor).getOrThrow()
            }.onSuccess { page ->
                val viewItems = page.tracks
                cursor = page.anchor
                reachedEnd = page.end || page.anchor == null
                // A full load replaces the list, and an append adds to it.
                if (!append) adapter.tracks.clear()
                adapter.tracks.addAll(viewItems)
                adapter.notifyDataSetChanged()
                if (!append) recycler.scrollToPosition(0)
                progress.visibility = View.GONE
                // This can happen only when the list is still empty after the update, such as an
                // empty first page.
                if (adapter.itemCount == 0) {
                    recycler.visibility = View.GONE
                    loadMore.visibility = View.GONE
                    showStatePanel(
                        title = getString(R.string.music_my_audio_empty_title),
                        subtitle = getString(R.string.music_my_audio_empty_subtitle),
                        actionText = null,
                        primary = false,
                        onAction = null
                    )
                    return@onSuccess
                }
                recycler.visibility = View.VISIBLE
                // If reachedEnd is set, the button is hidden, so no further append can be
                // triggered from it.
                loadMore.visibility = if (reachedEnd) View.GONE else View.VISIBLE
                loadMore.isEnabled = true
                loadMore.alpha = 1f
                loadMore.setText(R.string.music_my_audio_load_more)
                refreshPanelLayout()
            }.onFailure {
                // runCatching also catches coroutine cancellation, so it is rethrown rather than
                // shown as a load error.
                if (it is CancellationException) throw it
                progress.visibility = View.GONE
                loadMore.isEnabled = true
                loadMore.alpha = 1f
                loadMore.setText(R.string.music_my_audio_load_more)
                if (!append) recycler.visibility = View.GONE
                // After a failed append, the tracks already loaded stay visible along with the
                // button, so the user can try again.
                loadMore.visibility = if (append && adapter.itemCount > 0) View.VISIBLE else View.GONE
                showStatePanel(
                    title = getString(R.string.music_my_audio_error_title),
                    subtitle = getString(R.string.music_my_audio_error_subtitle),
                    actionText = getString(R.string.music_my_audio_error_retry),
                    primary = false,
                    onAction = { loadPage(append = false) }
                )
            }
        }
    }

    internal fun refreshPanelLayout() {
        // The view is null once it is destroyed, and then nothing is done.
        val panel = view as? ViewGroup ?: return
        TouchDelegateHelper.clearTouchDelegate(panel)
        TouchDelegateHelper.scheduleTouchDelegate(panel, listOf(closeButton, stateAction, loadMore))
    }

    private fun showLoginPrompt() {
        // Cancels any running fetch so its results can't overwrite the prompt.
        loadJob?.cancel()
        progress.visibility = View.GONE
        recycler.visibility = View.GONE
        loadMore.visibility = View.GONE
        showStatePanel(
            title = getString(R.string.music_my_audio_login_title),
            subtitle = getString(R.string.music_my_audio_login_subtitle),
            actionText = getString(R.string.music_my_audio_login_action),
            primary = true,
            onAction = { DialogAction(this, 1).invoke() }
        )
    }

    /**
     * One panel serves the empty, error and login states; only the texts, button style and action
     * vary.
     */
    internal fun showStatePanel(
        title: String,
        subtitle: String,
        actionText: String?,
        primary: Boolean,
        onAction: (() -> Unit)?
    ) {
        statePanel.visibility = View.VISIBLE
        stateIcon.setImageResource(R.drawable.ic_lucide_music)
        stateTitle.text = title
        stateSubtitle.text = subtitle
        // A null actionText hides the button.
        stateAction.visibility = if (actionText == null) View.GONE else View.VISIBLE
        stateAction.text = actionText
        stateAction.setBackgroundResource(if (primary) R.drawable.bg_fast_my_audio_primary_button else R.drawable.bg_fast_my_audio_secondary_button)
        stateAction.setTextColor(resources.getColor(if (primary) R.color.fast_surface_s0 else R.color.fast_white_100, null))
        // A null onAction clears the listener left by an earlier state.
        stateAction.setOnClickListener(onAction?.let { action -> View.OnClickListener { action() } })
        refreshPanelLayout()
    }
}

/** Opens the fast user's My Audio sheet: a picked track becomes the selection, its login action signs in first. */
internal fun MusicPickerFragment.showMyAudioPicker() {
    // An existing sheet under this tag means one is already open, so a second one is not stacked.
    if (childFragmentManager.findFragmentByTag("fast_my_audio") != null) return
    val dialog = FastMyAudioPickerDialog()
    dialog.musicRepository = MusicPickerCallback(this, 9)
    dialog.audioDispatcher = MusicPickerClickAction(11, this)
    dialog.show(childFragmentManager, "fast_my_audio")
}
