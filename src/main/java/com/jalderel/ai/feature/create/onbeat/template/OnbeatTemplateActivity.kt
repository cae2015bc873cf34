/*
 * Shows the onbeat template gallery and performs its loads. onCreate inflates the views, builds
 * the card adapter around the card player controller, sets up a two-column staggered grid with a
 * pagination scroll listener and pull to refresh, and starts one coroutine per collector in
 * lifecycleScope. The companion's fetch functions call DiscoverService and the onbeat cache, and
 * they report each success or failure to the store as a TemplateResultIntent. Card ids that the
 * adapter registers are kept in cardIds and cleared from the controller in onDestroy.
 */
package com.jalderel.ai.feature.create.onbeat.template

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.cache.onbeat.OnbeatCacheData
import app.cache.onbeat.OnbeatCacheStore
import bindings.ActivityOnbeatTemplateBinding
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import com.jalderel.ai.cache.CardId
import com.jalderel.ai.cache.CardPlayerController
import com.jalderel.ai.spec.discover.DiscoverService
import com.jalderel.ai.spec.discover.EffectLabel
import com.jalderel.ai.spec.discover.EffectVideo
import com.jalderel.ai.spec.session.SessionService
import kotlinx.coroutines.launch
import navigation.NavigatorHolder
import org.koin.android.ext.android.inject
import toggle.ToggleStore

/**
 * Onbeat template gallery: label chips over a two-column grid of template cards that preview their
 * video; paging on scroll, pull to refresh, and a tap on a card's create button opens the effect
 * input screen (through the store's NavigateToParams side effect).
 */
class OnbeatTemplateActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any listener or collector is attached; reading it earlier throws.
     */
    internal lateinit var binding: ActivityOnbeatTemplateBinding
    /**
     * Built on first access from the activity's ViewModelStore, factory and creation extras, so
     * the same store outlives configuration changes.
     */
    val viewModel: OnbeatTemplateStore by ViewModelLazy(
        OnbeatTemplateStore::class,
        ViewModelStoreProvider(this),
        ViewModelFactoryProvider(this),
        CreationExtrasProvider(this),
    )
    val store: OnbeatTemplateStore get() = viewModel
    internal fun viewModel(): OnbeatTemplateStore = viewModel

    /**
     * Each service is resolved on first access by its injector object, not when the activity is
     * constructed.
     */
    val cacheStore: OnbeatCacheStore by lazy(SecondaryServiceInjector(this))
    val navigatorHolder: NavigatorHolder by lazy(AuxServiceInjector(this))
    val service: SessionService by lazy(SessionServiceInjector(this))
    internal val discoverService: DiscoverService by lazy(DiscoverServiceInjector(this))
    /**
     * Injected lazily through Koin; the adapter and onDestroy both use this one controller.
     */
    internal val cpsm: CardPlayerController by inject()
    @JvmField val toggleStore: Lazy<ToggleStore> = lazy { ToggleStore() }

    /** Cards registered with [cpsm] by the adapter; released when the screen goes. */
    val cardIds = HashSet<CardId>()
    internal lateinit var templateAdapter: OnbeatTemplateAdapter
    internal val loadMoreRunnable = androidx.activity.PostedRunnable(this, 19)
    internal var lastLoadMoreShownAt = 0L
    internal var currentLabels: List<EffectLabel>? = null
    internal var currentLabelId = Long.MIN_VALUE
    internal val labelsRequested = java.util.concurrent.atomic.AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflating and calling setContentView must come before any binding view is touched below.
        binding = ActivityOnbeatTemplateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { finish() }
        // The adapter gets lifecycleScope, so any work it launches there is cancelled when the
        // activity is destroyed.
        templateAdapter = OnbeatTemplateAdapter(
            cpsm, lifecycleScope, CardActionListener(this), CardActionListener(this),
            SwitchLambda(this, 17), OnbeatTemplateTagAction(this, 1),
        )
        // Two vertical columns; a staggered grid lets each card keep its own height.
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.recyclerView.adapter = templateAdapter
        binding.recyclerView.addOnScrollListener(PaginationScrollListener(this))
        binding.swipeRefresh.setOnRefreshListener(app.listener.DelegatingAdapter(this, 21))
        // Each launcher gets its own coroutine, so one that keeps suspending does not hold back
        // the others.
        lifecycleScope.launch { TemplateStateLauncher(this@OnbeatTemplateActivity)() }
        lifecycleScope.launch { SideEffectLauncher(this@OnbeatTemplateActivity)() }
        lifecycleScope.launch { LoadingStateLauncher(this@OnbeatTemplateActivity)() }
        lifecycleScope.launch { CommandCollector2(this@OnbeatTemplateActivity)() }
        lifecycleScope.launch { collectLifecycle() }
        // After the enter animation the cards may play and the labels are requested (once).
        lifecycleScope.launch { loadLabelsAfterDelay(this@OnbeatTemplateActivity) }
    }

    /**
     * Clears each recorded card from the player controller before the activity is torn down.
     */
    override fun onDestroy() {
        cardIds.forEach { cpsm.clearCard(it.value) }
        super.onDestroy()
    }

    internal fun intentChannel() = viewModel

    /** One label chip; the selected chip is highlighted. */
    internal fun createTagView(text: String, selected: Boolean, onClick: () -> Unit): View =
        TextView(this).apply {
            this.text = text
            gravity = Gravity.CENTER
            isSelected = selected
            setBackgroundResource(if (selected) R.drawable.bg_onbeat_tag_selected else R.drawable.bg_onbeat_tag)
            setTextColor(getColor(if (selected) R.color.onbeat_tag_text_selected else R.color.onbeat_tag_text))
            // These padding values are raw pixels, so chips look smaller on denser screens.
            setPadding(32, 12, 32, 12)
            setOnClickListener { onClick() }
        }

    companion object {
        @JvmField var initMarker = 0
        const val PAGE_SIZE = 20

        /**
         * Maps one effect video to a grid item: the numeric id becomes a string, and a null music
         * name becomes an empty one.
         */
        private fun EffectVideo.toTemplateItem() = TemplateItem(
            id = id.toString(), name = effectsDisplayName, coverUrl = coverUrl, previewVideoUrl = videoUrl,
            defaultMusicName = musicName.orEmpty(), aspectRatio = aspectRatio, musicId = musicId,
        )

        /** Loads the labels, then the first page for the selected label. */
        @JvmStatic
        suspend fun fetchLabels(activity: OnbeatTemplateActivity) {
            // Success and failure each become a result intent, and LoadTemplates is sent after
            // either outcome, so a label failure still leads to a template load request.
            activity.discoverService.listEffectLabels()
                .onSuccess { activity.viewModel.send(TemplateResultIntent.LabelsLoaded(it)) }
                .onFailure { activity.viewModel.send(TemplateResultIntent.LabelsFailed) }
            activity.viewModel.send(TemplateUserIntent.LoadTemplates)
        }

        /** First page; with no label it is served from and saved to the onbeat cache. */
        @JvmStatic
        suspend fun fetchTemplates(activity: OnbeatTemplateActivity, effectsTypeId: Long?) {
            // Only the unlabelled first page uses the cache; a labelled request skips it, so
            // cached stays null.
            val cache = activity.cacheStore
            val cached = if (effectsTypeId == null) cache.load() else null
            // A cache hit is wrapped in Result.success so it takes the same path as a network
            // page.
            val result = if (cached != null) Result.success(cached.firstPage)
            else activity.discoverService.listEffectVideos(null, PAGE_SIZE, listOfNotNull(effectsTypeId))
            result.onSuccess { page ->
                if (effectsTypeId == null && cached == null) {
                    // Saved only after a network fetch of the unlabelled page, so a cache hit is
                    // not written back; label names come from the store's current state.
                    cache.save(OnbeatCacheData(activity.viewModel.state.value.effectLabels.map { it.labelName }, page))
                }
                // hasMore is !page.end, and page.anchor is kept for fetchMore; a failure whose
                // message is null is reported as an empty string.
                activity.viewModel.send(
                    TemplateResultIntent.TemplatesLoaded(page.list.map { it.toTemplateItem() }, page.anchor, !page.end),
                )
            }.onFailure { activity.viewModel.send(TemplateResultIntent.LoadFailed(it.message ?: "")) }
        }

        /**
         * Requests the page after anchor with the same label filter; no cache is used, and a
         * failure is reported like a first-page failure.
         */
        @JvmStatic
        suspend fun fetchMore(activity: OnbeatTemplateActivity, effectsTypeId: Long?, anchor: String) {
            activity.discoverService.listEffectVideos(anchor, PAGE_SIZE, listOfNotNull(effectsTypeId))
                .onSuccess { page ->
                    activity.viewModel.send(
                        TemplateResultIntent.MoreTemplatesLoaded(page.list.map { it.toTemplateItem() }, page.anchor, !page.end),
                    )
                }
                .onFailure { activity.viewModel.send(TemplateResultIntent.LoadFailed(it.message ?: "")) }
        }
    }
}

/** Tells the activity which cards the adapter registered with the player controller. */
internal class CardActionListener(val host: OnbeatTemplateActivity)
