/*
 * Shows subscription tiers as pages in a swipeable pager and works out, for each tier and billing
 * period, whether its billing offering can be bought. onCreate wires the pager, arrows, yearly
 * switch, retry and link rows, starts a purchase observer and a session watcher, and then either
 * starts loading the catalog or shows the sign-in message. The loader fills offeringsByTier,
 * pageItems and catalogLoaded, which findOffering and getOfferStatus read. Until catalogLoaded is
 * true, every tier reports UNAVAILABLE. A change in login state resets purchase tracking and
 * either reloads or clears these fields.
 */
package com.jalderel.ai.feature.profile.pricing

import adaptive.AdaptiveLayoutConfig
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import billing.isYearlyPlan
import com.jalderel.ai.R
import com.jalderel.ai.databinding.ActivityPricingDetailBinding
import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.payment.BillingHost
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.spec.payment.CurrentSubscription
import com.jalderel.ai.spec.payment.SubscriptionOfferEligibility
import com.jalderel.ai.spec.payment.SubscriptionOfferStatus
import com.jalderel.ai.spec.session.Session
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import kotlin.LazyThreadSafetyMode as LazyMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

class PricingDetailActivity : AdaptiveBaseActivity(), BillingHost {
    override val insetsPolicy: AdaptiveLayoutConfig
        get() = AdaptiveLayoutConfig(true)

    companion object {
        val ELIGIBLE_STATUSES = setOf(
            SubscriptionOfferStatus.NEW_PURCHASE,
            SubscriptionOfferStatus.UPGRADE,
        )
    }

    /**
     * Set in onCreate before any view is touched; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityPricingDetailBinding

    // --- Services ---
    val billingService = lazy(LazyMode.SYNCHRONIZED, BillingServiceProvider(this))
    /**
     * Resolved from Koin on first use only, so the page-view log in onCreate is what creates it.
     */
    private val analyticsService by lazy(LazyMode.SYNCHRONIZED) { get<AppAnalyticsService>() }
    /**
     * These are Lazy objects rather than delegates, so callers use .value; the provider runs once,
     * guarded by SYNCHRONIZED.
     */
    val catalogService = lazy(LazyMode.SYNCHRONIZED, BillingCatalogProvider(this))
    val sessionService = lazy(LazyMode.SYNCHRONIZED, SessionServiceProvider(this))

    // --- State ---
    var currentSubscription: CurrentSubscription? = null

    // The yearly-billing choice: the switch sets it and the pages read it as findOffering's annual.
    val mutableLoading = MutableStateFlow(false)
    val loading = mutableLoading.asStateFlow()

    /**
     * Gates getOfferStatus and is cleared whenever the login state changes.
     */
    var catalogLoaded = false

    lateinit var pagerAdapter: PricingPagerAdapter
    /**
     * Cleared by resetPurchaseState after its subscribe button has been turned off.
     */
    var pricingFragment: PricingDetailFragment? = null
    /**
     * The last message passed to showToastOnce; nothing in this class ever resets it.
     */
    var lastMessage: String? = null

    val mutablePageIndex = MutableStateFlow(0)
    /**
     * Mirrors the pager position through the page-change callback.
     */
    val pageIndex = mutablePageIndex.asStateFlow()

    /**
     * A tier with no entry behaves like an empty list in findOffering.
     */
    var offeringsByTier: Map<PricingTier, List<BillingOffering>> = emptyMap()
    /**
     * Sets the arrow bounds; when it is empty, lastIndex is -1, so the right arrow stays hidden.
     */
    var pageItems: List<PricingTier> = emptyList()

    // --- Purchase tracking ---
    var isPurchasePending = false
    var isRetrying = false
    var isFirstLoad = true

    // --- Lifecycle ---

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // PLAN_TIER is null when the launching intent carries no "tier" extra.
        analyticsService.log(
            AppAnalyticsEvent.SUBSCRIPTION_PAGE_VIEW,
            mapOf(
                AppAnalyticsParameter.PAGE to "pricing_detail",
                AppAnalyticsParameter.SOURCE to "pricing_detail_activity",
                AppAnalyticsParameter.PLAN_TIER to intent.getStringExtra("tier"),
            )
        )

        binding = ActivityPricingDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pagerAdapter = PricingPagerAdapter(this, this)
        binding.viewPager.adapter = pagerAdapter
        // Keeps one page on each side of the current one created.
        binding.viewPager.offscreenPageLimit = 1
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                mutablePageIndex.value = position
                updateArrowVisibility(position)
            }
        })
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = finish()
        })
        binding.backRow.setOnClickListener { finish() }
        binding.leftArrow.setOnClickListener {
            // The arrows only step the index; updateArrowVisibility hides each arrow at its end of
            // the pager.
            binding.viewPager.currentItem = binding.viewPager
                .currentItem - 1
        }
        binding.rightArrow.setOnClickListener {
            binding.viewPager.currentItem = binding.viewPager
                .currentItem + 1
        }

        // Set before the listener is attached, so this initial false is never written to
        // mutableLoading.
        binding.switchBillYearly.isChecked = false
        binding.switchBillYearly.setOnCheckedChangeListener { _, isChecked ->
            mutableLoading.value = isChecked
        }

        binding.tvRetryCatalog.setOnClickListener {
            showLoadingAndLoadProducts()
        }

        binding.tvPrivacy.setOnClickListener(PricingDetailClickListener(this, 5))
        binding.tvTerms.setOnClickListener(PricingDetailClickListener(this, 4))

        // Purchase progress and outcomes are handled by PurchaseStateCollector (kind 1).
        lifecycleScope.launch { PurchaseStateObserver(this@PricingDetailActivity).observe() }

        lifecycleScope.launch {
            sessionService.value.currentSession
                .map { it.isLoggedIn }
                .distinctUntilChanged()
                .drop(1)
                .collectLatest { loggedIn ->
                    resetPurchaseState()
                    if (loggedIn) {
                        catalogLoaded = false
                        showLoadingAndLoadProducts()
                    } else {
                        currentSubscription = null
                        catalogLoaded = false
                        showErrorState(R.string.billing_sign_in_required, retryVisible = false)
                    }
                }
        }

        // Chooses the first screen state, because the watcher above ignores the starting value.
        if (sessionService.value.currentSession.value.isLoggedIn) {
            showLoadingAndLoadProducts()
        } else {
            showErrorState(R.string.billing_sign_in_required, retryVisible = false)
        }
    }

    /**
     * With three pages, lastIndex is 2: position 0 hides the left arrow and position 2 hides the
     * right one. INVISIBLE keeps the arrows' layout space.
     */
    fun updateArrowVisibility(position: Int) {
        binding.leftArrow.visibility = if (position > 0) View.VISIBLE else View.INVISIBLE
        binding.rightArrow.visibility =
            if (position < pageItems.lastIndex) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Turns off the subscribe button of the tracked fragment before dropping the reference.
     * isFirstLoad goes back to true.
     */
    fun resetPurchaseState() {
        isPurchasePending = false
        isRetrying = false
        isFirstLoad = true
        pricingFragment?.updateSubscribeButton(false)
        pricingFragment = null
    }

    // --- Core Actions ---

    fun showLoadingAndLoadProducts() {
        // Hides the retry link while a load is in flight, so it cannot start a second load in
        // parallel.
        binding.tvCatalogStatus.visibility = View.VISIBLE
        binding.tvCatalogStatus.setText(R.string.billing_loading_products)
        binding.tvRetryCatalog.visibility = View.GONE
        // The pager, and the yearly row when a yearly plan exists, become visible only after
        // PricingCatalogLoader has loaded the offerings.
        lifecycleScope.launch { PricingCatalogLoader(this@PricingDetailActivity).load() }
    }

    /**
     * With annual true, it returns the first yearly offering or null. With annual false, it
     * returns the first non-yearly offering, and falls back to the first offering of any kind. For
     * example, a tier holding only a yearly plan gives that plan for both periods.
     */
    fun findOffering(tier: PricingTier, annual: Boolean): BillingOffering? {
        val offerings = offeringsByTier[tier].orEmpty()
        return offerings.firstOrNull { it.isYearlyPlan() == annual }
            ?: offerings.takeIf { !annual }?.firstOrNull()
    }

    /**
     * A missing offering returns UNAVAILABLE before catalogLoaded is checked. If the subscribed
     * product id matches no offering in any tier, currentProduct is null and is passed as such to
     * evaluate.
     */
    fun getOfferStatus(tier: PricingTier, annual: Boolean): SubscriptionOfferStatus {
        val offering = findOffering(tier, annual) ?: return SubscriptionOfferStatus.UNAVAILABLE
        if (!catalogLoaded) return SubscriptionOfferStatus.UNAVAILABLE
        val currentProduct = currentSubscription?.productId?.let { productId ->
            offeringsByTier.values.asSequence()
                .flatten()
                .find { it.product.productId == productId }
                ?.product
        }
        return SubscriptionOfferEligibility.evaluate(
            currentSubscription, currentProduct, offering.product
        )
    }

    /**
     * Hides the pager, both arrows and the yearly row, so that only the status text and,
     * optionally, the retry link stay visible.
     */
    fun showErrorState(@StringRes message: Int, retryVisible: Boolean) {
        binding.viewPager
            .visibility = View.GONE
        binding.leftArrow.visibility = View.GONE
        binding.rightArrow.visibility = View.GONE
        binding.billYearlyRow.visibility = View.GONE
        binding.tvCatalogStatus.visibility = View.VISIBLE
        binding.tvCatalogStatus.setText(message)
        binding.tvRetryCatalog
            .visibility = if (retryVisible) View.VISIBLE else View.GONE
    }

    // Shows the toast only when the message key differs from the last one shown
    fun showToastOnce(@StringRes resId: Int, message: String?) {
        // Compares the message string, not resId, so two different resources with the same message
        // text show only one toast.
        if (lastMessage == message) return
        lastMessage = message
        Toast.makeText(this, resId, Toast.LENGTH_SHORT)
            .show()
    }
}
