/*
 * Builds the discover screen: it binds the views by ID, shows work cards in a two-column staggered
 * grid with load-more scrolling, and adds a row of category tabs and a search area with a history
 * list. Clicks, focus changes and text changes are sent to DiscoverStore as user intents.
 * Collectors started in onViewCreated follow the store's state, side effects and commands while
 * the view is at least STARTED. fetchTab and toggleLike call DiscoverService and report each
 * outcome to the store as a result intent. The binding exists only between onCreateView and
 * onDestroyView, so code that touches it must run inside that window.
 */
package com.jalderel.ai.feature.discover

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewbinding.ViewBindings
import app.ui.binding.MainScreenBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.discover.search.SearchAdapter
import com.jalderel.ai.spec.discover.DiscoverService
import com.jalderel.ai.spec.discover.MvSort
import compat.ColorResolver
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.discover.list.DiscoverAdapter
import org.koin.android.ext.android.inject

/** MV 目录 MVI 页面。 */
class DiscoverFragment : Fragment() {

    /**
     * Holds the binding only while the view exists; the binding getter throws if it is read before
     * onCreateView or after onDestroyView.
     */
    private var _binding: MainScreenBinding? = null
    internal val binding: MainScreenBinding get() = _binding!!

    /**
     * Internal members get mangled JVM names, so the JvmName keeps the getter reachable as plain
     * getStore from Java.
     */
    @get:JvmName("getStore") internal val store: DiscoverStore by viewModels()

    /**
     * inject() gives a Lazy, so the service is resolved the first time fetchTab or toggleLike
     * reads value.
     */
    private val serviceLazy: Lazy<DiscoverService> = inject()

    /**
     * Internal so that helper classes given this fragment can set it; onDestroyView cancels it.
     */
    internal var loadJob: Job? = null
    /**
     * Filled in the same order as DiscoverTab.entries, because the state collector pairs each view
     * with the entry at the same index.
     */
    private val tabViews = mutableListOf<TextView>()
    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var contentAdapter: DiscoverAdapter
    internal lateinit var historyAdapter: SearchAdapter

    /**
     * Each lookup stores its ID in missingId before searching, so when a view is absent,
     * return@run skips the rest and the exception below names exactly that ID.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_discover, container, false)
        var missingId = R.id.empty_state_container
        run {
            val emptyStateContainer = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.et_search
            val etSearch = ViewBindings.findChildViewById<EditText>(view, missingId) ?: return@run
            missingId = R.id.progress_bar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, missingId) ?: return@run
            missingId = R.id.rv_content
            val rvContent = ViewBindings.findChildViewById<RecyclerView>(view, missingId) ?: return@run
            missingId = R.id.rv_search_history
            val rvSearchHistory = ViewBindings.findChildViewById<RecyclerView>(view, missingId) ?: return@run
            missingId = R.id.search_bar
            // The search bar is only required to exist; it is not passed to the binding.
            ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.search_container
            val searchContainer = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.search_history_container
            val searchHistoryContainer = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.tab_container
            val tabContainer = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.tab_scroll
            val tabScroll = ViewBindings.findChildViewById<HorizontalScrollView>(view, missingId) ?: return@run
            missingId = R.id.tv_clear_history
            val tvClearHistory = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.tv_history_empty
            val tvHistoryEmpty = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            // Assumes the layout root is a ConstraintLayout; any other root type throws
            // ClassCastException.
            val root = view as ConstraintLayout
            _binding = MainScreenBinding(
                root, emptyStateContainer, etSearch, progressBar, rvContent, rvSearchHistory,
                searchContainer, searchHistoryContainer, tabContainer, tabScroll, tvClearHistory, tvHistoryEmpty,
            )
            return root
        }
        // Reached only when a lookup above failed and left run early.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        // Drops a pending debounced search, so it never runs against a destroyed view.
        loadJob?.cancel()
        super.onDestroyView()
        // Cleared after super so that no binding outlives the view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each callback is built from this fragment plus an integer code that is handed to the
        // handler unchanged.
        contentAdapter = DiscoverAdapter(
            onWorkClick = WorkIntentSender(this, 1),
            onSongClick = DiscoverIntentHandler(this, 2),
            onTemplateClick = DiscoverIntentHandler(this, 3),
            onLikeToggle = DiscoverIntentHandler(this, 4),
            onPlayClick = DiscoverIntentHandler(this, 5),
            onMoreClick = DiscoverIntentHandler(this, 6),
            onWorkMenuClick = WorkIntentSender(this, 0),
        )
        binding.contentRecycler.let { rv ->
            rv.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            rv.adapter = contentAdapter
            // The listener gets the fragment so that it can reach the store and the current paging
            // state.
            rv.addOnScrollListener(LoadMoreScrollListener(this))
        }
        // 构建一级 Tab
        binding.tabContainer.apply {
            // Tab 0 is styled as selected right away, before any state arrives. Only later tabs
            // get an 8dp start margin, and every tab is 29dp tall.
            DiscoverTab.entries.forEachIndexed { i, tab ->
                TextView(requireContext()).apply {
                    text = tab.label; textSize = 11f; includeFontPadding = false
                    gravity = Gravity.CENTER; setPadding(dp(12), dp(8), dp(12), dp(8))
                    applyTabStyle(this, i == 0)
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(29)).apply {
                        if (i > 0) marginStart = dp(8)
                    }
                    // A click only sends the intent; the restyling happens in the state collector
                    // when currentTab changes.
                    setOnClickListener { store.send(DiscoverUserIntent.SwitchTab(tab)) }
                }.also { tab -> addView(tab); tabViews.add(tab) }
            }
        }

        // ——— 搜索区 ———
        binding.searchInput.hint = getString(R.string.discover_search_hint)
        // Gaining focus enters search mode once; repeated focus events send nothing more.
        binding.searchInput.setOnFocusChangeListener { _, hasFocus -> if (hasFocus && !store.state.value.isSearchMode) store.send(DiscoverUserIntent.EnterSearchMode) }
        // Typing is handled by SearchTextWatcher, which also receives this fragment.
        binding.searchInput.addTextChangedListener(SearchTextWatcher(this))
        historyAdapter = SearchAdapter(
            onSelect = DiscoverIntentHandler(this, 0),
            onRemove = DiscoverIntentHandler(this, 1),
        )
        binding.historyRecycler.let { rv ->
            rv.layoutManager = LinearLayoutManager(requireContext())
            rv.adapter = historyAdapter
        }
        binding.clearHistoryButton.setOnClickListener { store.send(DiscoverUserIntent.ClearAllHistory) }

        // ——— Collect state, side effects & commands ———
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // repeatOnLifecycle stops this collection below STARTED and restarts it on return,
                // so tab styles are reapplied from the latest state after the screen resumes.
                store.state.collect { state ->
                    tabViews.forEachIndexed { i, tv -> applyTabStyle(tv, DiscoverTab.entries[i] == state.currentTab) }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch { LaunchStateCollection(this@DiscoverFragment).execute() }
        viewLifecycleOwner.lifecycleScope.launch { LaunchSideEffectCollection(this@DiscoverFragment).execute() }
        viewLifecycleOwner.lifecycleScope.launch { LifecycleStateCollector(this@DiscoverFragment).collect() }
        // Sent on every onViewCreated, so a recreated view asks for the CHARTS tab again.
        store.send(DiscoverUserIntent.SwitchTab(DiscoverTab.CHARTS)) // 首次加载榜单数据
    }

    // region Data loading

    internal suspend fun fetchTab(cmd: DiscoverCommand.FetchTab) {
        val tab = cmd.tab
        val cursor = cmd.cursor
        // A null cursor means the first page, which is sent as TabDataLoaded; any other cursor
        // appends the page through MoreDataLoaded.
        val isFirst = cursor == null

        if (tab == DiscoverTab.ONBEAT) {
            val result = serviceLazy.value.listEffectVideos(anchor = cursor, limit = 12)
            // Duration is minutes:seconds. For example, 125000 ms gives 125000/60000 = 2 and
            // (125000/1000)%60 = 5, which makes "2:05".
            result.getOrNull()?.let { dto ->
                val cards = dto.list.map { t ->
                    val duration = "${t.durationMs / 60000}:${"%02d".format((t.durationMs / 1000) % 60)}"
                    // The id ends in "_" followed by the item id, which is the part toggleLike
                    // parses back into a number.
                    WorkCard("work_onbeat_${t.id}", t.coverUrl, t.videoUrl, duration, t.weeklyCount, false, "ONBEAT")
                }
                store.send(if (isFirst) DiscoverResultIntent.TabDataLoaded(tab, cards, emptyList(), emptyList(), dto.anchor, !dto.end)
                    else DiscoverResultIntent.MoreDataLoaded(tab, cards, emptyList(), emptyList(), dto.anchor, !dto.end))
            }
            // A Result holds either a value or an exception, so only one of the two sends runs.
            // getString needs the fragment to be attached.
            result.exceptionOrNull()?.let { e -> store.send(DiscoverResultIntent.LoadFailed(e.message ?: getString(R.string.discover_load_tab_failed))) }
            // Returns early so that ONBEAT never falls through to listMvs.
            return
        }

        // Sort depends on the tab's position in DiscoverTab
        val sort = when (tab.ordinal) {
            // Ordinal 1 sorts by likes in descending order, and ordinals 2 and 3 use the default
            // MvSort. Every other ordinal passes a null sort, so reordering DiscoverTab changes
            // which tab gets which sort.
            1 -> MvSort(likesDesc = true)
            2, 3 -> MvSort()
            else -> null
        }

        val result = serviceLazy.value.listMvs(anchor = cursor, limit = 12, sort = sort)
        // Ids take the form "work_<lowercase tab name>_<mvId>". The preview uses the thumbnail
        // video when there is one and the full video otherwise, and MV cards carry no duration
        // text.
        result.getOrNull()?.let { dto ->
            val cards = dto.list.map { item ->
                WorkCard(
                    id           = "work_${tab.name.lowercase()}_${item.mvId}",
                    coverUrl     = item.coverUrl,
                    previewVideoUrl = item.thumbnailVideoUrl ?: item.videoUrl,
                    duration     = "",
                    likeCount    = item.likesCount,
                    isLiked      = item.hasLiked,
                    createType   = "MV_AGENT",
                )
            }
            // hasMore is the inverse of the page's end flag, and the returned anchor becomes the
            // cursor for the next page.
            store.send(
                if (isFirst)
                    DiscoverResultIntent.TabDataLoaded(tab, cards, emptyList(), emptyList(), dto.anchor, hasMore = !dto.end)
                else
                    DiscoverResultIntent.MoreDataLoaded(tab, cards, emptyList(), emptyList(), dto.anchor, hasMore = !dto.end)
            )
        }
        result.exceptionOrNull()?.let { e ->
            store.send(DiscoverResultIntent.LoadFailed(e.message ?: getString(R.string.discover_load_tab_failed)))
        }
    }

    internal suspend fun toggleLike(cmd: DiscoverCommand.ToggleLike) {
        // The number after the last underscore is the service id; with no underscore the whole id
        // is used. For example, "work_charts_42" gives 42, while a non-numeric tail reports
        // LikeFailed without calling the service.
        val id = cmd.workId.substringAfterLast('_', cmd.workId).toLongOrNull() ?: run {
            store.send(DiscoverResultIntent.LikeFailed(cmd.workId)); return
        }
        // Both handlers sit on the same Result and only one of them fires. The store learns the
        // outcome only after the service returns.
        serviceLazy.value.likeContent(id, cmd.liked).onFailure {
            store.send(DiscoverResultIntent.LikeFailed(cmd.workId))
        }.onSuccess {
            store.send(DiscoverResultIntent.LikeSucceeded(cmd.workId, cmd.liked))
        }
    }

    // endregion

    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()

    /**
     * Both branches set the typeface, the text color and the background, so a view that switches
     * state keeps nothing of its earlier style.
     */
    private fun applyTabStyle(tv: TextView, isSelected: Boolean) {
        val ctx = tv.context
        if (isSelected) {
            tv.typeface = Typeface.create("sans-serif", Typeface.BOLD)
            tv.setTextColor(ColorResolver.getColor(ctx, R.color.discover_category_text_selected))
            tv.setBackgroundResource(R.drawable.bg_discover_category_selected)
        } else {
            tv.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            tv.setTextColor(ColorResolver.getColor(ctx, R.color.discover_category_text_unselected))
            tv.setBackgroundResource(R.drawable.bg_discover_category_unselected)
        }
    }

    /**
     * These wrappers only delegate to the instance methods, so the fragment passed in must still
     * be attached when its getString calls run.
     */
    companion object {
        /** Static entry points that DiscoverCommandCollector (Java) calls. */
        @JvmStatic
        suspend fun fetchTab(fragment: DiscoverFragment, cmd: DiscoverCommand.FetchTab) = fragment.fetchTab(cmd)

        /**
         * Same delegation as fetchTab: every result is sent to that fragment's store.
         */
        @JvmStatic
        suspend fun toggleLike(fragment: DiscoverFragment, cmd: DiscoverCommand.ToggleLike) = fragment.toggleLike(cmd)
    }
}
