package com.jalderel.ai.feature.discover

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.media.session.b_2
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
     * Set only once every required view is found and cleared in onDestroyView. The binding getter
     * throws outside that window, so coroutine code that can run late reads _binding with safe
     * calls.
     */
    private var _binding: MainScreenBinding? = null
    private val binding: MainScreenBinding get() = _binding!!

    private val store: DiscoverStore by viewModels()

    /**
     * Koin resolves the service lazily, on the first fetch or like.
     */
    private val serviceLazy: Lazy<DiscoverService> = inject()

    private var loadJob: Job? = null
    /**
     * Counts fetch jobs that have started and not yet finished. It is only touched from
     * lifecycleScope, which runs on the main thread, so no locking is needed.
     */
    private var pendingRequests = 0
    /**
     * Index i here matches DiscoverTab.entries[i]. The state collector relies on this to restyle
     * the tabs.
     */
    private val tabViews = mutableListOf<TextView>()
    private lateinit var contentAdapter: DiscoverAdapter
    private lateinit var historyAdapter: SearchAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_discover, container, false)
        // Tracks the ID being looked up, so the exception below names the first view that is
        // missing from the layout.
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
            // Only checked for presence. The binding does not keep it.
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
            val root = view as ConstraintLayout
            _binding = MainScreenBinding(
                root, emptyStateContainer, etSearch, progressBar, rvContent, rvSearchHistory,
                searchContainer, searchHistoryContainer, tabContainer, tabScroll, tvClearHistory, tvHistoryEmpty,
            )
            return root
        }
        // Reached only when a lookup above returned null and left the run block early.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        // Cancelling runs the job's finally block, which decrements pendingRequests while the
        // binding still exists.
        loadJob?.cancel()
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentAdapter = DiscoverAdapter(
            onWorkTap      = { w -> store.send(DiscoverUserIntent.OpenWork(w.id, w.videoUrl)) },
            onMemberTap    = { store.send(DiscoverUserIntent.ShowMemberDialog) },
            onTrailTap     = { store.send(DiscoverUserIntent.GoMyMv) },
            onBrandResume  = { store.send(DiscoverUserIntent.GoBrand) },
            onLikeTap      = { w -> store.send(DiscoverUserIntent.ToggleLike(w.id)) },
            onWorkLongPress = { w -> store.send(DiscoverUserIntent.ShowOptions(w)) },
            onRefreshTap   = { store.send(DiscoverUserIntent.Refresh) },
        )
        binding.rvContent.let { rv ->
            b_2.p(rv)
            rv.layoutManager = StaggeredGridLayoutManager()
            rv.adapter = contentAdapter
            rv.addOnScrollListener(LoadMoreScrollListener(this))
        }
        // 构建一级 Tab
        binding.tabContainer.apply {
            // The first entry is styled as selected before any state arrives. Later state restyles
            // every tab.
            DiscoverTab.entries.forEachIndexed { i, tab ->
                TextView(requireContext()).apply {
                    text = tab.label; textSize = 11f; includeFontPadding = false
                    gravity = Gravity.CENTER; setPadding(dp(12), dp(8), dp(12), dp(8))
                    applyTabStyle(this, i == 0)
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(29)).apply {
                        // Adds spacing between tabs only, so the first tab has no leading margin.
                        if (i > 0) marginStart = dp(8)
                    }
                    setOnClickListener { store.send(DiscoverUserIntent.SwitchTab(tab)) }
                }.also { tab -> addView(tab); tabViews.add(tab) }
            }
        }

        // ——— 搜索区 ———
        binding.etSearch.hint = getString(R.string.discover_search_hint)
        binding.etSearch.setOnFocusChangeListener { _, hasFocus -> store.send(DiscoverUserIntent.SearchFocusChanged(hasFocus)) }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null text becomes "". Surrounding spaces are trimmed, so a query of only
                // spaces counts as blank.
                store.send(DiscoverUserIntent.SearchTextChanged(s?.toString()?.trim().orEmpty()))
            }
        })
        historyAdapter = SearchAdapter(
            onItemTap = { kw -> store.send(DiscoverUserIntent.SearchFromHistory(kw)) },
            onDeleteTap = { kw -> store.send(DiscoverUserIntent.DeleteHistory(kw)) },
        )
        binding.rvSearchHistory.let { rv ->
            rv.layoutManager = LinearLayoutManager(requireContext())
            rv.adapter = historyAdapter
        }
        binding.tvClearHistory.setOnClickListener { store.send(DiscoverUserIntent.ClearHistory) }

        // ——— Collect state, side effects & commands ———
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so the current state is
            // rendered again after each start.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                store.state.collect { state ->
                    contentAdapter.update(state.workCards, state.isLoadingMore, state.member, state.nextTrail, state.brand)
                    binding.emptyStateContainer.isVisible = !state.isLoadingInitial && state.workCards.isEmpty()
                    binding.searchContainer.isVisible = state.isSearchFocused && state.searchQuery.isBlank()
                    // The history list is refreshed only while it is shown. Otherwise it keeps its
                    // last contents.
                    if (state.isSearchFocused && state.searchQuery.isBlank()) {
                        historyAdapter.submitList(state.searchHistory)
                        binding.tvClearHistory.isVisible = state.searchHistory.isNotEmpty()
                        binding.tvHistoryEmpty.isVisible = state.searchHistory.isEmpty()
                    }
                    tabViews.forEachIndexed { i, tv -> applyTabStyle(tv, DiscoverTab.entries[i] == state.currentTab) }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Not tied to STARTED. Effects are handled for as long as the view exists, including
            // while it is stopped.
            store.sideEffect.collect { effect ->
                when (effect) {
                    is DiscoverSideEffect.ShowToast -> {
                        Toast.makeText(requireContext(), effect.message, Toast.LENGTH_SHORT).show()
                    }
                    else -> Unit
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            store.commands.collect { command ->
                when (command) {
                    is DiscoverCommand.FetchTab -> {
                        // Only the newest fetch keeps running. A cancelled job's finally block may
                        // run after the new job has incremented the counter. The counter therefore
                        // keeps the progress bar visible, where a plain boolean would hide it too
                        // early.
                        loadJob?.cancel()
                        loadJob = viewLifecycleOwner.lifecycleScope.launch {
                            pendingRequests++
                            _binding?.progressBar?.isVisible = true
                            try {
                                fetchTab(command)
                            } finally {
                                pendingRequests--
                                _binding?.progressBar?.isVisible = pendingRequests > 0
                            }
                        }
                    }
                    is DiscoverCommand.ToggleLike -> toggleLike(command)
                    else -> Unit
                }
            }
        }
        // Sent on every view creation, so a recreated view loads the charts again.
        store.send(DiscoverUserIntent.SwitchTab(DiscoverTab.CHARTS)) // 首次加载榜单数据
    }

    // region Data loading

    private suspend fun fetchTab(cmd: DiscoverCommand.FetchTab) {
        val tab = cmd.tab
        val cursor = cmd.cursor
        // A null cursor means the first page. It is answered with TabDataLoaded, and later pages
        // with MoreDataLoaded.
        val isFirst = cursor == null

        if (tab == DiscoverTab.ONBEAT) {
            // ONBEAT cards come from effect videos rather than MVs, 12 per page.
            val result = serviceLazy.value.listEffectVideos(cursor = cursor, limit = 12)
            result.getOrNull()?.let { dto ->
                val cards = dto.list.map { t ->
                    val duration = "${t.durationMs / 60000}:${"%02d".format((t.durationMs / 1000) % 60)}"
                    // The numeric ID must stay after the last '_'. toggleLike parses it from
                    // there. The duration is minutes:seconds, and minutes are not capped. For
                    // example, 125000 ms gives "2:05" and 3725000 ms gives "62:05".
                    WorkCard("work_onbeat_${t.id}", t.coverUrl, t.videoUrl, duration, t.weeklyCount, false, "ONBEAT")
                }
                store.send(if (isFirst) DiscoverResultIntent.TabDataLoaded(tab, cards, emptyList(), emptyList(), dto.anchor, !dto.end)
                    else DiscoverResultIntent.MoreDataLoaded(tab, cards, emptyList(), emptyList(), dto.anchor, !dto.end))
            }
            // getOrNull and exceptionOrNull are exclusive, so exactly one message is sent. A
            // failure without a message falls back to the localized string.
            result.exceptionOrNull()?.let { e -> store.send(DiscoverResultIntent.LoadFailed(e.message ?: getString(R.string.discover_load_tab_failed))) }
            // Keeps ONBEAT from also querying listMvs.
            return
        }

        // Sort depends on the tab's position in DiscoverTab
        val sort = when (tab.ordinal) {
            1 -> MvSort(week7Listen = true)
            2, 3 -> MvSort(new = true)
            else -> null
        }

        val result = serviceLazy.value.listMvs(cursor = cursor, limit = 12, sort = sort)
        result.getOrNull()?.let { dto ->
            val cards = dto.list.map { item ->
                WorkCard(
                    id           = "work_${tab.name.lowercase()}_${item.mvId}",
                    coverUrl     = item.coverUrl,
                    videoUrl     = item.thumbnailVideoUrl ?: item.videoUrl,
                    durationText = "",
                    likeCount    = item.likesCount,
                    isLiked      = item.hasLiked,
                    sourceTag    = "MV_AGENT",
                )
            }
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

    private suspend fun toggleLike(cmd: DiscoverCommand.ToggleLike) {
        // "work_charts_42" yields 42. An ID with no '_' is parsed whole. A non-numeric tail
        // reports LikeFailed without any request.
        val id = cmd.workId.substringAfterLast('_', cmd.workId).toLongOrNull() ?: run {
            store.send(DiscoverResultIntent.LikeFailed(cmd.workId)); return
        }
        serviceLazy.value.likeContent(id, true).onFailure {
            store.send(DiscoverResultIntent.LikeFailed(cmd.workId))
        }.onSuccess {
            store.send(DiscoverResultIntent.LikeSucceeded(cmd.workId, true))
        }
    }

    // endregion

    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()

    /**
     * Resets typeface, color and background in both branches, so restyling a reused tab never
     * leaves stale styling behind.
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
}
