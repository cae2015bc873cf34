/*
 * Runs the home screen: a vertically paged video feed with one tab per HomeTab, whose playback is
 * driven by a bound FeedPlaybackService. onCreateView builds HomeBinding by hand, and
 * onViewCreated wires the pager, the tab bar, the buttons and the first-run guide, then launches
 * the state, side-effect and command collectors on the view lifecycle. Commands reach fetchFeed
 * and toggleLike, which call DiscoverService and report back to HomeStore as HomeResultIntent
 * values. playItemAt keeps ExoPlayers only for the current page and its two neighbours, and
 * attachPlayerIfReady puts a ready player onto the visible holder. onStop records a timestamp, and
 * onStart or a later show rebuilds the pager after a long absence.
 */
package com.jalderel.ai.feature.home

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.SystemClock
import android.text.TextPaint
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import binding.HomeBinding
import app.guide.HomeGuideOverlay
import app.listener.DelegatingAdapter
import app.theme.MusicPickerColors
import util.enqueueVideoDownload
import com.jalderel.ai.R
import com.jalderel.ai.debugtest.DebugTestDispatcher
import com.jalderel.ai.feature.create.fast.agent.AnimatorUpdateDispatcher
import com.jalderel.ai.spec.discover.DiscoverService
import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.spec.session.SessionService
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import kotlin.math.abs

class HomeFragment : Fragment() {

    /**
     * Registered in onResume and unregistered in onPause, so it only receives memory callbacks
     * while the fragment is resumed.
     */
    val componentCallbacks = FragmentMemoryCallbacks(this)

    /**
     * Non-null only from onCreateView until the end of onDestroyView; the many binding!! uses
     * below rely on running inside that window.
     */
    var binding: HomeBinding? = null
    /**
     * playItemAt, attachPlayerIfReady and onLowMemory all return or do nothing while this is null;
     * onDestroyView clears it.
     */
    var feedPlayback: PlaybackCoordinator? = null
    /**
     * onDestroyView unbinds only while this is true and then resets it, so the connection is never
     * unbound twice.
     */
    var serviceBound = false
    val playbackConnection = HomeServiceConnection(this)
    /**
     * Created in onViewCreated; guestLikeStorage dereferences it with !! and throws if read before
     * that.
     */
    var contextWrapper: PrefsHolder? = null
    /**
     * Cancelled before each relaunch and in onDestroyView, so only one collectWhileStarted
     * coroutine runs at a time.
     */
    var feedJob: Job? = null
    var pageChangeCallback: FeedPageChangeCallback? = null
    /**
     * One vertical LinearLayout per HomeTab, in entries order, with the label as child 0 and the
     * indicator as child 1; updateTabIndicators casts by those positions.
     */
    val tabViews = mutableListOf<View>()
    var selectedTabIndex = 0
    var currentTab: HomeTab? = null
    val itemStates = LinkedHashMap<Any, Any>()

    var savedPosition = 0
    var guideOverlay: HomeGuideOverlay? = null
    /**
     * wasStopped and stoppedAtMillis are written in onStop and consumed and reset by
     * restoreFeedPosition.
     */
    var wasStopped = false
    var stoppedAtMillis = 0L

    /**
     * Obtained through viewModels(), so the same HomeStore outlives view recreation within this
     * fragment.
     */
    val homeStore: HomeStore by viewModels()
    val feedAdapter = FeedAdapter()
    val discoverService: DiscoverService by inject()
    val sessionService: SessionService by inject()
    /**
     * The rename keeps the JVM getter of store from clashing with the explicit getStore() method,
     * which has the same signature.
     */
    @get:JvmName("storeProperty")
    val store: HomeStore get() = homeStore
    val _binding: HomeBinding? get() = binding
    val guestLikeStorage: PrefsHolder get() = contextWrapper!!
    /** Listeners waiting for a player's first ready state, one per player (PlayerBindRunnable). */
    val pendingPlayers = HashMap<ExoPlayer, Player.Listener>()
    /** Set while the user has paused playback with a tap; readiness then does not restart it. */
    var userIntendedPause = false

    companion object {
        private const val TAG = "HomeDebug"

        /** Static entry points that the collector and the continuations call. */
        @JvmStatic
        suspend fun fetchFeed(fragment: HomeFragment, command: HomeCommand.FetchFeed?) = fragment.fetchFeed(command!!)

        @JvmStatic
        suspend fun toggleLike(fragment: HomeFragment, command: HomeCommand.ToggleLike?) = fragment.toggleLike(command!!)
    }

    /**
     * Truncates rather than rounds: 18dp at density 2.625 is 47.25px and becomes 47.
     */
    fun Int.dpToPx(): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), resources.displayMetrics).toInt()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching; the root must be a FrameLayout because it is cast to one
        // below.
        val v = inflater.inflate(R.layout.fragment_home, container, false)
        // Fails the same way generated view binding code does when a view is missing
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(v, id)
                ?: throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(id))
        val actionBar = requireChild<LinearLayout>(R.id.action_bar)
        val btnDownload = requireChild<ImageButton>(R.id.btn_download)
        val btnLike = requireChild<ImageButton>(R.id.btn_like)
        val btnMute = requireChild<ImageView>(R.id.btn_mute)
        val btnMuteWrapper = requireChild<FrameLayout>(R.id.btn_mute_wrapper)
        val btnRemix = requireChild<ImageButton>(R.id.btn_remix)
        val btnRetry = requireChild<TextView>(R.id.btn_retry)
        val btnShare = requireChild<ImageButton>(R.id.btn_share)
        val emptyView = requireChild<LinearLayout>(R.id.empty_view)
        val errorView = requireChild<LinearLayout>(R.id.error_view)
        val feedPager = requireChild<ViewPager2>(R.id.feed_pager)
        val gradientOverlay = requireChild<View>(R.id.gradient_overlay)
        val homeGuideOverlay = requireChild<FrameLayout>(R.id.home_guide_overlay)
        val rootLayout = v as FrameLayout
        val loadingIndicator = requireChild<ProgressBar>(R.id.loading_indicator)
        val progressBar = requireChild<ProgressBar>(R.id.progress_bar)
        val swipeRefresh = requireChild<SwipeRefreshLayout>(R.id.swipe_refresh)
        val tabContainer = requireChild<LinearLayout>(R.id.tab_container)
        val tabScroll = requireChild<HorizontalScrollView>(R.id.tab_scroll)
        // video_card is only checked for presence and is not kept in the binding.
        requireChild<FrameLayout>(R.id.video_card)
        // Arguments are positional and must follow HomeBinding's constructor order.
        binding = HomeBinding(rootLayout, actionBar, btnDownload, btnLike, btnMute, btnMuteWrapper, btnRemix, btnRetry, btnShare, emptyView, errorView, feedPager, gradientOverlay, homeGuideOverlay, loadingIndicator, progressBar, swipeRefresh, tabContainer, tabScroll)
        return rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starting the service as well as binding keeps it alive after unbinding, until the
        // explicit stopService in onDestroyView; BIND_AUTO_CREATE creates it if it is not running.
        val serviceIntent = Intent(requireContext(), FeedPlaybackService::class.java)
        requireContext().startService(serviceIntent)
        requireContext().bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE)

        contextWrapper = PrefsHolder(requireContext(), 0)

        // offscreenPageLimit 1 keeps one page on each side laid out. Child 0 is the pager's inner
        // RecyclerView.
        binding!!.pagerFeed.adapter = feedAdapter
        binding!!.pagerFeed.offscreenPageLimit = 1
        binding!!.pagerFeed.getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
        feedAdapter.clickListener = HomeOverlayAction(this, 1)
        feedAdapter.longClickListener = ActionMenuLambda(this, 0)
        // Kept in a field so onDestroyView can unregister the same instance.
        pageChangeCallback = FeedPageChangeCallback(this)
        binding!!.pagerFeed.registerOnPageChangeCallback(pageChangeCallback!!)

        val tabBar = binding!!.tabBar
        // Applied as marginStart to every tab except the first.
        val tabSpacing = 18.dpToPx()
        for ((index, tab) in HomeTab.entries.withIndex()) {
            val paint = TextPaint().apply {
                // scaledDensity times 13 gives the pixel size of 13sp, the label's size; at
                // density 3 and font scale 1 that is 39px.
                textSize = resources.displayMetrics.scaledDensity * 13f
                typeface = Typeface.create("sans-serif", Typeface.BOLD)
            }
            // Wide enough for the bold (selected) title
            val tabWidth = maxOf(paint.measureText(getString(tab.titleRes)).toInt() + 1, 40.dpToPx())
            val tabLayout = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    if (index > 0) marginStart = tabSpacing
                }
            }
            val label = TextView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                text = getString(tab.titleRes)
                setSingleLine(true)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                // Every tab starts in the unselected style; the updateTabIndicators(0) call after
                // the loop then animates the first one to selected.
                setTextColor(MusicPickerColors.mutedGray)
                setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
                setPadding(0, 0, 0, 6.dpToPx())
            }
            val indicator = View(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(40.dpToPx(), 2.dpToPx())
                val color = MusicPickerColors.borderGray
                background = GradientDrawable().apply {
                    // A 999dp radius rounds the short ends into a pill.
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 999.dpToPx().toFloat()
                    setColor(color)
                }
            }
            tabLayout.addView(label)
            tabLayout.addView(indicator)
            // index is a fresh val on each iteration, so each listener selects its own tab.
            tabLayout.setOnClickListener { selectTab(index) }
            tabBar.addView(tabLayout)
            tabViews.add(tabLayout)
        }
        // Selects the first tab visually: its label animates from mutedGray to unsetColor over
        // 200ms and its indicator shrinks from 40x2dp to 28x3dp.
        updateTabIndicators(0)

        (binding!!.pagerFeed.getChildAt(0) as? RecyclerView)?.let { recyclerView ->
            val detector = GestureDetector(requireContext(), SwipeGestureListener(48.dpToPx().toFloat(), this))
            recyclerView.addOnItemTouchListener(HeroFocusListener(detector))
        }

        binding!!.topBar.setOnClickListener(ActionClickListener(this, 0))
        binding!!.btnRetry.setColorFilter(MusicPickerColors.successGreen)
        binding!!.iconCategory.setImageTintList(ColorStateList.valueOf(MusicPickerColors.overlayWhite))
        binding!!.btnDownload.setColorFilter(MusicPickerColors.unsetColorAlt3)
        binding!!.btnRemix.setColorFilter(MusicPickerColors.unsetColorAlt3)
        binding!!.btnShare.setColorFilter(MusicPickerColors.unsetColorAlt3)
        binding!!.btnDownload.setOnClickListener(ActionClickListener(this, 2))
        binding!!.btnRemix.setOnClickListener(ActionClickListener(this, 3))
        binding!!.btnShare.setOnClickListener(ActionClickListener(this, 4))
        binding!!.btnRetry.setOnClickListener(ActionClickListener(this, 5))
        binding!!.swipeRefresh.setColorSchemeColors(MusicPickerColors.successGreen)
        binding!!.swipeRefresh.setProgressBackgroundColorSchemeColor(MusicPickerColors.panelDark)
        binding!!.swipeRefresh.setOnRefreshListener(DelegatingAdapter(this, 23))
        binding!!.btnMuteWrapper.setOnClickListener(ActionClickListener(this, 1))

        // All four coroutines run in the view lifecycle scope, so they are cancelled when the view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { HomeStateLaunchCollector(this@HomeFragment).collect() }
        viewLifecycleOwner.lifecycleScope.launch { HomeSideEffectLaunchCollector(this@HomeFragment).collect() }
        viewLifecycleOwner.lifecycleScope.launch { observeCommands() }
        feedJob?.cancel()
        feedJob = viewLifecycleOwner.lifecycleScope.launch { collectWhileStarted() }

        val guideSp = requireContext().getSharedPreferences("jalderel_prefs", Context.MODE_PRIVATE)
        // First run only. The overlay frame is hidden, and tabs and action buttons
        // stop taking clicks while the guide is showing. The prefs are handed to the dismiss
        // handler.
        if (!guideSp.getBoolean("home_guide_shown", false)) {
            binding!!.overlayFrame.visibility = View.GONE
            guideOverlay = HomeGuideOverlay(requireContext()).apply {
                onSwipeUp = HomeOverlayAction(this@HomeFragment, 3)::invoke
                onDismiss = DebugTestDispatcher(9, this@HomeFragment, guideSp)::invoke
                val rootLayout = binding!!.rootLayout as ViewGroup
                // Adding a view that already has a parent throws IllegalStateException, so the
                // overlay is attached only once.
                if (parent == null) {
                    rootLayout.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                }
            }
            binding!!.tabScroll.isEnabled = false
            tabViews.forEach { it.setClickable(false) }
            binding!!.actionBar.setClickable(false)
            binding?.let { b ->
                b.btnDownload.setClickable(false)
                b.btnRemix.setClickable(false)
                b.btnShare.setClickable(false)
                b.btnRetry.setClickable(false)
            }
            binding!!.topBar.setClickable(false)
        }

        // Sent after the collectors are launched so the resulting state and commands are observed;
        // it goes straight to the store, so the tab views and selectedTabIndex are not touched
        // here.
        homeStore.send(HomeUserIntent.SwitchTab(HomeTab.MV))
    }

    override fun onStart() {
        super.onStart()
        restoreFeedPosition()
    }

    /**
     * Returns without clearing the flags while hidden, so the later onHiddenChanged(false) still
     * sees the stop. Otherwise it consumes the flags: after 10 minutes away it only resets them;
     * after 45 minutes it also rebuilds the pager at the same page.
     */
    fun restoreFeedPosition() {
        if (!wasStopped || isHidden) return
        val elapsed = android.os.SystemClock.elapsedRealtime() - stoppedAtMillis
        wasStopped = false
        stoppedAtMillis = 0L
        // Rebuild the pager only after 30 minutes in the background
        if (elapsed < 30 * 60 * 1000L) return
        val pager = binding ?: return
        val viewPager = pager.pagerFeed
        val count = feedAdapter.itemCount
        if (count == 0) return
        val current = viewPager.currentItem
        // Clamps in case the list shrank: currentItem 12 with 10 items gives 9.
        val target = current.coerceIn(0, count - 1)
        val rv = viewPager.getChildAt(0) as? RecyclerView
        // Detaching the adapter and clearing the recycled pool forces fresh view holders instead
        // of reusing ones bound before the stop.
        viewPager.adapter = null
        rv?.recycledViewPool?.clear()
        viewPager.adapter = feedAdapter
        // Jumps without animation before the posted runnable runs on a later main-thread pass,
        // after the new layout.
        viewPager.setCurrentItem(target, false)
        viewPager.post(PagePositionRunnable(this, target, 0))
    }

    /**
     * Hiding pauses playback; showing first restores the pager if needed, then resumes.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            homeStore.send(HomeUserIntent.PausePlayback)
        } else {
            restoreFeedPosition()
            homeStore.send(HomeUserIntent.ResumePlayback)
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped while hidden so a resumed but hidden fragment stays paused.
        if (!isHidden) homeStore.send(HomeUserIntent.ResumePlayback)
        context?.registerComponentCallbacks(componentCallbacks)
    }

    override fun onPause() {
        super.onPause()
        homeStore.send(HomeUserIntent.PausePlayback)
        context?.unregisterComponentCallbacks(componentCallbacks)
    }

    override fun onStop() {
        // The timestamp uses elapsedRealtime, which keeps counting during device sleep, so the
        // 30-minute check covers screen-off time.
        wasStopped = true
        stoppedAtMillis = android.os.SystemClock.elapsedRealtime()
        super.onStop()
    }

    override fun onDestroyView() {
        // Done before binding is nulled, because unregistering the page callback needs the pager.
        feedJob?.cancel()
        pageChangeCallback?.let { binding?.pagerFeed?.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = null
        guideOverlay?.let { go -> (go.parent as? ViewGroup)?.removeView(go) }
        guideOverlay = null
        if (serviceBound) {
            requireContext().unbindService(playbackConnection)
            serviceBound = false
        }
        // Needed in addition to unbinding because the service was also started with startService.
        requireContext().stopService(Intent(requireContext(), FeedPlaybackService::class.java))
        feedPlayback = null
        tabViews.clear()
        super.onDestroyView()
        binding = null
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Only acts when a playback coordinator is attached.
        feedPlayback?.releasePlayers()
    }

    /**
     * Attaches only when the page's player is already STATE_READY and its holder is currently
     * bound; a FirstFrameCapture listener is added before the surface switch so the first rendered
     * frame is seen.
     */
    fun attachPlayerIfReady(position: Int) {
        val coord = feedPlayback ?: return
        val player = coord.cache.getPlayer(position) ?: return
        if (player.playbackState != Player.STATE_READY) return
        val b = binding ?: return
        val recyclerView = b.pagerFeed.getChildAt(0) as? RecyclerView
        val holder = recyclerView?.findViewHolderForAdapterPosition(position) as? FeedViewHolder ?: return
        val playerView = holder.playerView
        if (playerView.player !== player) {
            player.addListener(FirstFrameCapture(holder, this, position, player))
            if (playerView.player === player) {
                playerView.player = null
            }
            playerView.player = player
        }
    }

    /**
     * Both tabs request pages of 10 from the given cursor and send FeedLoaded with page.anchor as
     * the next cursor and !page.end as the has-more flag; failures send FeedLoadFailed with a
     * fallback message when the exception has none.
     */
    suspend fun fetchFeed(command: HomeCommand.FetchFeed) {
        when (command.tab) {
            HomeTab.MV -> {
                discoverService.listMvs(command.cursor, 10)
                    .onSuccess { page ->
                        val items = page.list.map { item ->
                            FeedItem(
                                "feed_mv_" + item.mvId,
                                "MV #" + item.mvId,
                                item.videoUrl,
                                item.thumbnailVideoUrl ?: item.coverUrl,
                                "",
                                item.likesCount,
                                item.hasLiked,
                                0L,
                                "mv_agent",
                                null
                            )
                        }
                        getStore().send(HomeResultIntent.FeedLoaded(command.tab, items, page.anchor, !page.end))
                    }
                    .onFailure { e ->
                        Log.e(TAG, "FetchFeed MV failed: " + e.message, e)
                        getStore().send(HomeResultIntent.FeedLoadFailed(command.tab, e.message ?: "Failed to load feed"))
                    }
            }
            HomeTab.EFFECTS -> {
                discoverService.listEffectVideos(command.cursor, 10)
                    .onSuccess { page ->
                        val items = page.list.map { video ->
                            FeedItem(
                                "feed_effects_" + video.id,
                                video.effectsDisplayName,
                                video.videoUrl,
                                video.coverUrl,
                                video.musicName ?: "",
                                video.weeklyCount,
                                false,
                                video.durationMs,
                                "onbeat_effect",
                                EffectSource(video.id, video.effectsDisplayName, video.coverUrl, video.musicId, video.musicName)
                            )
                        }
                        getStore().send(HomeResultIntent.FeedLoaded(command.tab, items, page.anchor, !page.end))
                    }
                    .onFailure { e ->
                        Log.e(TAG, "FetchFeed Effects failed: " + e.message, e)
                        getStore().send(HomeResultIntent.FeedLoadFailed(command.tab, e.message ?: "Failed to load feed"))
                    }
            }
        }
    }

    /**
     * Without an access token it reports a result with the same flags as success and makes no
     * network call.
     */
    suspend fun toggleLike(command: HomeCommand.ToggleLike) {
        if (sessionService.getAccessTokenSync() == null) {
            getStore().send(HomeResultIntent.LikeResult(command.itemId, true, 0))
            return
        }
        // Item ids end in "_<mvId>"
        val mvId = command.itemId.substringAfterLast('_').toLongOrNull()
        // substringAfterLast returns the whole string when there is no underscore, so an id such
        // as "abc" gives null here.
        if (mvId == null) {
            Log.e(TAG, "ToggleLike skipped: invalid itemId=" + command.itemId)
            getStore().send(HomeResultIntent.LikeResult(command.itemId, false, 0))
            return
        }
        // Requests the opposite of the state the command carries.
        val like = !command.currentlyLiked
        discoverService.likeContent(mvId, like)
            .onSuccess {
                getStore().send(HomeResultIntent.LikeResult(command.itemId, true, 0))
            }
            .onFailure { e ->
                Log.e(TAG, "ToggleLike failed mvId=" + mvId + ": " + e.message, e)
                getStore().send(HomeResultIntent.LikeResult(command.itemId, false, 0))
                Toast.makeText(requireContext(), R.string.home_action_failed_retry, Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * For each tab it animates the label colour over 200ms, swaps the typeface at once, and
     * resizes the indicator to 28x3dp when selected or 40x2dp otherwise, then recolours it green
     * or gray.
     */
    fun updateTabIndicators(selected: Int) {
        tabViews.forEachIndexed { index, view ->
            val ll = view as LinearLayout
            val tv = ll.getChildAt(0) as TextView
            val indicator = ll.getChildAt(1)
            val isSelected = index == selected
            val targetColor = if (isSelected) MusicPickerColors.unsetColor else MusicPickerColors.mutedGray
            if (tv.currentTextColor != targetColor) {
                val anim = ValueAnimator.ofArgb(tv.currentTextColor, targetColor)
                anim.duration = 200
                anim.addUpdateListener(AnimatorUpdateDispatcher(tv, 1))
                anim.start()
            }
            tv.setTypeface(if (isSelected) Typeface.create("sans-serif", Typeface.BOLD) else Typeface.create("sans-serif-medium", Typeface.NORMAL))
            val targetWidth = (if (isSelected) 28 else 40).dpToPx()
            val targetHeight = (if (isSelected) 3 else 2).dpToPx()
            val indicatorColor = if (isSelected) MusicPickerColors.successGreen else MusicPickerColors.borderGray
            // With no layout params the target width is used, so the size is set directly without
            // animation.
            val currentWidth = indicator.layoutParams?.width ?: targetWidth
            if (currentWidth != targetWidth) {
                val wAnim = ValueAnimator.ofInt(currentWidth, targetWidth)
                wAnim.duration = 200
                wAnim.interpolator = DecelerateInterpolator()
                wAnim.addUpdateListener(WidthAnimatorListener(targetHeight, indicator))
                wAnim.start()
            } else {
                indicator.layoutParams = LinearLayout.LayoutParams(targetWidth, targetHeight)
            }
            // A new drawable is built on every call, so the colour change is immediate and not
            // animated.
            indicator.setBackground(GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 999.dpToPx().toFloat()
                setColor(indicatorColor)
            })
        }
    }

    fun selectTab(index: Int) {
        // Out-of-range indices are ignored, leaving selection and store untouched.
        if (index < 0 || index >= HomeTab.entries.size) return
        selectedTabIndex = index
        updateTabIndicators(index)
        homeStore.send(HomeUserIntent.SwitchTab(HomeTab.entries[index]))
    }

    /**
     * Pauses every active player, prepares the pages on each side and the current one, recycles
     * players farther than one page away, then plays the current page and binds it to its view on
     * the next main-thread pass.
     */
    fun playItemAt(index: Int) {
        val coord = feedPlayback ?: return
        val cache = coord.cache
        val items = feedAdapter.currentList
        if (index !in items.indices) return
        val item = items[index]

        val now = System.currentTimeMillis()
        // Page switches closer than 400 ms count as fast scrolling
        coord.isFastScrolling = now - coord.lastSwitchTime < 400L
        coord.lastSwitchTime = now
        for (activePlayer in cache.activePlayers.values) {
            activePlayer.playWhenReady = false
        }
        for (neighbor in listOf(index - 1, index + 1)) {
            if (neighbor >= 0 && neighbor < items.size) {
                cache.preparePlayer(neighbor, items[neighbor].videoUrl, true)
            }
        }
        cache.preparePlayer(index, item.videoUrl, false)
        val active = cache.activePlayers
        // Recycle players that are more than one page away
        val staleKeys = active.keys.filter { abs(it - index) > 1 }
        for (key in staleKeys) {
            val stalePlayer = active.remove(key)
            if (stalePlayer != null) {
                val url = cache.urlsByIndex.remove(key)
                if (url != null) {
                    // The position is stored by URL, so it survives the index-to-URL mapping being
                    // removed.
                    cache.savedPositions[url] = stalePlayer.currentPosition
                }
                stalePlayer.stop()
                stalePlayer.clearMediaItems()
                stalePlayer.clearVideoSurface()
                // Stopped, emptied and detached from its surface before going back to the idle
                // pool for reuse.
                cache.idlePlayers.add(stalePlayer)
            }
        }
        cache.getPlayer(index)?.playWhenReady = true
        coord.currentIndex = index

        // Applies the current mute flag to the players that remain.
        coord.updateVolumes((getStore().state.value as HomeState).isMuted)

        val player = cache.getPlayer(index)
        if (player != null) {
            binding?.let { b ->
                b.pagerFeed.post(PlayerBindRunnable(this, b, coord, index, player, item))
            }
        }
    }

    fun getStore(): HomeStore = homeStore

    fun enqueueWatermarkDownload(cmd: HomeCommand.RequestWatermarkDownload, dest: DownloadDestination) {
        // For item "feed_mv_42" this yields "jalderel_feed_mv_42_" followed by the current epoch
        // milliseconds and ".mp4", so repeated downloads get distinct names.
        val fileName = "jalderel_" + cmd.itemId + "_" + System.currentTimeMillis() + ".mp4"
        val applicationContext = requireContext().applicationContext
        val message = enqueueVideoDownload(applicationContext, cmd.videoUrl, fileName, true, cmd.itemId, dest)
        // Posting to the root view shows the toast on the main thread.
        binding!!.rootLayout.post {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }
}
