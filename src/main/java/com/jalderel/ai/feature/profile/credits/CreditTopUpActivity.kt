/*
 * Shows the credit pack purchase screen. It binds its views by hand, loads billing offerings for a
 * signed-in session and starts a purchase when an offering in the list is chosen. Session changes
 * switch the screen between loading products and a sign-in prompt. A separate coroutine reports
 * purchase states on the status line. The public show methods set which of the status, retry and
 * list views are visible and what the status says.
 */
package com.jalderel.ai.feature.profile.credits

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import binding.SixSlotBinding
import com.jalderel.ai.R
import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.payment.BillingHost
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.spec.session.Session
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity
import com.jalderel.ai.ui.widgets.topbar.AppTopBar
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import adaptive.AdaptiveLayoutConfig

class CreditTopUpActivity : AdaptiveBaseActivity(), BillingHost {
    /**
     * A new config is built on every read of this property.
     */
    override val insetsPolicy: AdaptiveLayoutConfig
        get() = AdaptiveLayoutConfig(true, 12)
    /**
     * Created on first use by BillingServiceProvider, with synchronized initialization so that
     * concurrent first accesses get a single instance.
     */
    internal val billingService: BillingService by lazy(LazyThreadSafetyMode.SYNCHRONIZED, BillingServiceProvider(this))
    private val analytics by inject<AppAnalyticsService>()
    internal val sessionService by inject<SessionService>()
    internal lateinit var binding: SixSlotBinding
    /**
     * The adapter is given startPurchase as its callback for a chosen offering.
     */
    internal val adapter = CreditTopUpAdapter(::startPurchase)
    internal var initialized = false
    /** False while a purchase step must not be left (the store is confirming). */
    internal var resumable = true
    private var errorShown = false
    private var firstLaunch = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.log(AppAnalyticsEvent.CREDIT_PACK_PAGE_VIEW, mapOf(AppAnalyticsParameter.PAGE to "credit_top_up", AppAnalyticsParameter.SOURCE to "credit_top_up_activity"))
        val view = layoutInflater.inflate(R.layout.activity_credit_top_up, null, false)
        // Bind the required child views; the id of the first missing one is reported.
        var inflated: SixSlotBinding? = null
        // missingId is set before each lookup, so when a lookup returns null it holds that view's
        // id. For example, a missing privacy view reports R.id.privacy, and the views after it are
        // not looked up.
        var missingId = R.id.list
        val list = ViewBindings.findChildViewById<RecyclerView>(view, R.id.list)
        if (list != null) {
            missingId = R.id.privacy
            val privacy = ViewBindings.findChildViewById<TextView>(view, R.id.privacy)
            if (privacy != null) {
                missingId = R.id.retry
                val retry = ViewBindings.findChildViewById<TextView>(view, R.id.retry)
                if (retry != null) {
                    missingId = R.id.status
                    val status = ViewBindings.findChildViewById<TextView>(view, R.id.status)
                    if (status != null) {
                        missingId = R.id.terms
                        val terms = ViewBindings.findChildViewById<TextView>(view, R.id.terms)
                        if (terms != null) {
                            missingId = R.id.topBar
                            val topBar = ViewBindings.findChildViewById<AppTopBar>(view, R.id.topBar)
                            if (topBar != null) {
                                inflated = SixSlotBinding(view as LinearLayout, list, privacy, retry, status, terms, topBar, 3)
                            }
                        }
                    }
                }
            }
        }
        // Without all six views the activity fails here, reporting the resource name, before any
        // content view is set.
        binding = inflated ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        setContentView(view)
        (binding.topBar as AppTopBar).setOnBackClick { onBackPressedDispatcher.onBackPressed() }
        // The top bar back button goes through the dispatcher, so it also ends here in finish(),
        // the same as the system back action.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        (binding.list as RecyclerView).layoutManager = LinearLayoutManager(this)
        (binding.list as RecyclerView).adapter = adapter
        (binding.retry as TextView).setOnClickListener(CreditTopUpClickListener(this, 0))
        (binding.terms as TextView).setOnClickListener(CreditTopUpClickListener(this, 1))
        (binding.privacy as TextView).setOnClickListener(CreditTopUpClickListener(this, 2))
        // Purchase states update the status line while a purchase started here is in flight.
        lifecycleScope.launch { PurchaseStateObserverCoroutine(this@CreditTopUpActivity).run() }
        // For each session emitted, a signed-in one runs a product load inside this collector and
        // any other shows the sign-in prompt. Because collect is sequential, the next session is
        // handled only after that load returns.
        lifecycleScope.launch {
            sessionService.currentSession.collect { session ->
                if (session.isLoggedIn) LoadProductsCoroutine(this@CreditTopUpActivity).run() else showSignInRequired()
            }
        }
        // Sets the first screen at once from the current session value. showLoadingProducts also
        // launches its own product load.
        val session: Session = sessionService.currentSession.value
        if (session.isLoggedIn) showLoadingProducts() else showSignInRequired()
    }

    private fun startPurchase(offering: BillingOffering) {
        // The activity itself is the BillingHost for the purchase flow.
        // Marks a purchase as in flight, so its states are shown, and disables the buy buttons.
        initialized = true
        // notifyDataSetChanged redraws every row so that the disabled state reaches rows already
        // on screen.
        adapter.enabled = false
        adapter.notifyDataSetChanged()
        // The purchase runs in lifecycleScope, so it is cancelled if the activity is destroyed.
        lifecycleScope.launch { PurchaseOfferingAction(this@CreditTopUpActivity, offering).run() }
    }

    /**
     * Hides the list and the retry button so that only the sign-in message remains.
     */
    fun showSignInRequired() {
        (binding.status as TextView).isVisible = true
        (binding.status as TextView).setText(R.string.billing_sign_in_required)
        (binding.retry as TextView).isVisible = false
        (binding.list as RecyclerView).isVisible = false
    }

    /**
     * Leaves the list as it is while the status shows that products are loading.
     */
    fun showLoadingProducts() {
        (binding.status as TextView).isVisible = true
        (binding.status as TextView).setText(R.string.billing_loading_products)
        (binding.retry as TextView).isVisible = false
        lifecycleScope.launch {
            LoadProductsCoroutine(this@CreditTopUpActivity).run()
        }
    }

    /**
     * Each call replaces the status text with the newest error message.
     */
    fun showError(messageRes: Int) {
        (binding.status as TextView).isVisible = true
        (binding.status as TextView).setText(messageRes)
        // Only the first error is shown as a toast.
        if (!errorShown) {
            // The flag belongs to this activity instance, so a recreated activity can show the
            // toast again.
            errorShown = true
            Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
        }
    }

}
