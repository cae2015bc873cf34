/*
 * Runs the subscription screen as an MVI view. onCreate builds SubscriptionBinding by hand, adds
 * the yearly and monthly tabs, and binds a CommandExecutor that maps the fetch, purchase and
 * restore commands to handlers. State and side-effect collectors run only while started, and
 * separate coroutines watch login, purchase state and the member plan. render filters the
 * offerings by period and marks each with its selection and eligibility. A completed subscription
 * ends the activity with RESULT_OK.
 */
package com.jalderel.ai.feature.profile.subscription

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.isYearlyPlan
import com.google.android.material.tabs.TabLayout
import com.jalderel.ai.R
import com.jalderel.ai.feature.discover.search.SearchAdapter
import com.jalderel.ai.mvi.Command
import com.jalderel.ai.mvi.CommandExecutor
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter
import com.jalderel.ai.spec.payment.BillingHost
import com.jalderel.ai.spec.payment.SubscriptionOfferEligibility
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import kotlinx.coroutines.launch

/**
 * Subscription plans: yearly / monthly tabs, the plans the presentation catalog knows, buy and
 * restore. Buying needs a signed-in user (SubscriptionClickListener) and a selected, eligible plan
 * (SubscriptionStore); the purchase itself goes through BillingService with this activity as host.
 */
internal class SubscriptionActivity : AdaptiveBaseActivity(), BillingHost {

    /** The views of activity_subscription. */
    class SubscriptionBinding(
        val root: View,
        val back: View,
        val periodTabs: TabLayout,
        val countView: TextView,
        val planList: RecyclerView,
        val memberBadge: TextView,
        val status: TextView,
        val progress: ProgressBar,
        val subscribeButton: TextView,
        val restoreButton: TextView,
        val terms: TextView,
        val privacy: TextView,
    )

    /**
     * Null until onCreate sets it, so a render that comes earlier returns at once.
     */
    var binding: SubscriptionBinding? = null
    val store: SubscriptionStore by ViewModelLazy(
        SubscriptionStore::class,
        ViewModelStoreProvider(this),
        ViewModelFactoryProvider(this),
        ViewModelCreationExtrasProvider(this),
    )
    val billingService by lazy(BillingServiceProvider(this))
    val userService by lazy(UserServiceProvider(this))
    /**
     * Kept as a Lazy, not a delegate, so callers read it through value; presentationCatalog works
     * the same way.
     */
    val sessionService = lazy(SessionServiceProvider(this))
    val presentationCatalog = lazy(BillingPresentationCatalogProvider(this))
    private val analytics by lazy(AppAnalyticsServiceProvider(this))
    private val adapter = SearchAdapter(OfferingAction(this, 0), OfferingAction(this, 1))
    /**
     * Held in a field so render can remove and re-add this same instance while it selects a tab
     * itself.
     */
    private val periodTabListener = PeriodTabListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.log(
            AppAnalyticsEvent.SUBSCRIPTION_PAGE_VIEW,
            mapOf(AppAnalyticsParameter.PAGE to "subscription", AppAnalyticsParameter.SOURCE to "subscription_activity"),
        )
        val root = layoutInflater.inflate(R.layout.activity_subscription, null, false)
        val b = SubscriptionBinding(
            root,
            root.findViewById(R.id.subscriptionBack),
            root.findViewById(R.id.subscriptionPeriodTabs),
            root.findViewById(R.id.countView),
            root.findViewById(R.id.subscriptionPlanList),
            root.findViewById(R.id.subscriptionMemberBadge),
            root.findViewById(R.id.subscriptionStatus),
            root.findViewById(R.id.subscriptionProgress),
            root.findViewById(R.id.subscribeButton),
            root.findViewById(R.id.restoreButton),
            root.findViewById(R.id.subscriptionTerms),
            root.findViewById(R.id.subscriptionPrivacy),
        )
        binding = b
        setContentView(root)
        b.back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // The order of these two calls fixes the positions: yearly is 0 and monthly 1, the indexes
        // render compares against.
        b.periodTabs.addTab(b.periodTabs.newTab().setText(R.string.subscription_period_yearly))
        b.periodTabs.addTab(b.periodTabs.newTab().setText(R.string.subscription_period_monthly))
        // Added after both tabs, so selecting the first added tab, which TabLayout does by itself,
        // does not reach the listener.
        b.periodTabs.addOnTabSelectedListener(periodTabListener)
        b.planList.layoutManager = LinearLayoutManager(this)
        b.planList.adapter = adapter
        b.subscribeButton.setOnClickListener(SubscriptionClickListener(this, 0))
        b.restoreButton.setOnClickListener(SubscriptionClickListener(this, 1))
        b.terms.setOnClickListener(SubscriptionClickListener(this, 2))
        b.privacy.setOnClickListener(SubscriptionClickListener(this, 3))

        val fetch: suspend (Command) -> ResultIntent = { loadOfferings(it) }
        // onError turns any handler exception into Failed, using the exception message or the
        // load-failed string when the message is null.
        CommandExecutor(
            store,
            lifecycleScope,
            mapOf(
                SubCommand.FetchProducts::class.java to fetch,
                SubCommand.DoPurchase::class.java to PurchaseCommandLambda(this),
                SubCommand.DoRestore::class.java to RestoreCommandLambda(this),
            ),
            onError = { _, e -> SubResultIntent.Failed(e.message ?: getString(R.string.subscription_load_products_failed)) },
        ).bind()

        lifecycleScope.launch {
            // Both collectors restart on each STARTED and stop below it, and each has its own
            // child coroutine because collect suspends.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { store.state.collect { render(it) } }
                launch { store.sideEffects.collect { handleSideEffect(it) } }
            }
        }
        // These three coroutines are not wrapped in repeatOnLifecycle here, so they are launched
        // once for the activity's lifetime.
        lifecycleScope.launch { LoginStateObserver(this@SubscriptionActivity).invoke(this) }
        lifecycleScope.launch { PurchaseStateObserver(this@SubscriptionActivity).invoke(this) }
        lifecycleScope.launch { MemberPlanLoader(this@SubscriptionActivity).invoke(this) }
        // A signed-out user sees the sign-in prompt from the start, until render replaces it with
        // an error or changes the line once offerings arrive.
        if (!sessionService.value.currentSession.value.isLoggedIn) b.status.setText(R.string.billing_sign_in_required)
    }

    private fun render(state: SubscriptionState) {
        val b = binding ?: return
        val yearly = state.period == AspectRatio.YEARLY
        val tabIndex = if (yearly) 0 else 1
        if (b.periodTabs.selectedTabPosition != tabIndex) {
            // The store chose the period (e.g. no yearly plans): show it without sending it back.
            b.periodTabs.removeOnTabSelectedListener(periodTabListener)
            b.periodTabs.getTabAt(tabIndex)?.select()
            b.periodTabs.addOnTabSelectedListener(periodTabListener)
        }
        // The product is null when there is no subscription or when none of the loaded offerings
        // has its id, and evaluate then gets null.
        val currentProduct = state.currentSubscription?.productId?.let { id ->
            state.offerings.find { it.product.productId == id }?.product
        }
        // Only offerings of the shown period become rows, and a row is selected when its product
        // id matches the selected offering's, so with no selection none is marked.
        val items = state.offerings.filter { it.isYearlyPlan() == yearly }.map { offering ->
            ProductItem(
                offering = offering,
                isSelected = offering.product.productId == state.selectedOffering?.product?.productId,
                status = SubscriptionOfferEligibility.evaluate(state.currentSubscription, currentProduct, offering.product),
            )
        }
        adapter.submitList(items)
        // One spinner covers loading, buying and restoring, and subscribe stays off without a
        // chosen plan or during a purchase, which blocks a second tap.
        b.progress.visibility = if (state.isLoading || state.isPurchasing || state.isRestoring) View.VISIBLE else View.GONE
        b.subscribeButton.isEnabled = state.selectedOffering != null && !state.isPurchasing
        b.restoreButton.isEnabled = !state.isRestoring
        b.memberBadge.visibility = if (state.memberPlanBadge != null) View.VISIBLE else View.GONE
        b.memberBadge.text = state.memberPlanBadge
        // The first matching case wins, and an error always shows. With offerings loaded but none
        // for this period, the no-products text shows, and with rows present the line clears.
        // While no offerings exist, the line is left alone and keeps, for example, the sign-in
        // prompt.
        when {
            state.error != null -> b.status.text = state.error
            !state.isLoading && items.isEmpty() && state.offerings.isNotEmpty() -> b.status.setText(R.string.billing_no_products)
            !state.isLoading && state.offerings.isNotEmpty() -> b.status.text = null
        }
    }

    /**
     * Each message effect is a short toast. Only SubscriptionComplete also reports RESULT_OK and
     * closes the screen, and effects not listed are ignored.
     */
    private fun handleSideEffect(effect: SideEffect) {
        when (effect) {
            is SubSideEffect.ShowError -> Toast.makeText(this, effect.message, Toast.LENGTH_SHORT).show()
            is SubSideEffect.ShowSuccess -> Toast.makeText(this, effect.message, Toast.LENGTH_SHORT).show()
            SubSideEffect.ShowRequiresReview -> Toast.makeText(this, R.string.billing_requires_review, Toast.LENGTH_SHORT).show()
            SubSideEffect.ShowEntitlementsSyncing -> Toast.makeText(this, R.string.billing_entitlements_syncing, Toast.LENGTH_SHORT).show()
            SubSideEffect.UpgradeScheduled -> Toast.makeText(this, R.string.billing_upgrade_scheduled, Toast.LENGTH_SHORT).show()
            SubSideEffect.SubscriptionComplete -> {
                Toast.makeText(this, R.string.pricing_subscribe_succeeded, Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
