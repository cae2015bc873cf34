/*
 * Runs the paid flows against the test server and StubPlayPurchaseActivity. Credit top-up, pricing
 * and subscription must list catalog items with store prices. Every purchase goes through the
 * billing library's ProxyBillingActivity into the stub purchase screen, and its result ends the
 * flow as cancelled. Each test then checks that exactly one pending order exists and that the
 * user's credits are unchanged where it reads them. Screens start either from the profile tab
 * through fromProfile or from a direct intent. The billing management screen is checked on its
 * own.
 */
package com.jalderel.ai.feature.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProxyBillingActivity
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.profile.billing.BillingActivity
import com.jalderel.ai.feature.profile.credits.CreditTopUpActivity
import com.jalderel.ai.feature.profile.pricing.PricingDetailActivity
import com.jalderel.ai.feature.profile.pricing.PricingDetailFragment
import com.jalderel.ai.feature.profile.pricing.PricingTier
import com.jalderel.ai.feature.profile.subscription.SubscriptionActivity
import com.jalderel.ai.spec.route.Route
import com.jalderel.ai.stub.billing.StubPlayPurchaseActivity
import navigation.NavigatorHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

/**
 * Job 5, paying: top up, pricing and subscription load the backend's catalog and the store's product details (the
 * Play billing stand-in), and every purchase goes to the store, whose purchase screen answers that the user cancelled:
 * each ends unpaid and grants nothing; billing management answers from the member info.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ProfileBillingJobTest : AppJobTest() {

    /**
     * fromProfile opens MainActivity, switches to the profile tab and waits until the view with
     * the given id is shown. It then clicks it and returns the intent that click started, for the
     * test to build into the target activity.
     */
    private fun fromProfile(id: Int): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_profile).performClick()
        idleUntil { main.findViewById<View>(id).isShown }
        main.findViewById<View>(id).performClick()
        return nextStarted(main)
    }

    /** The billing library's proxy screen, started from [host], opens the store's purchase screen and gets its answer. */
    private fun throughTheStore(host: Activity) {
        // Robolectric does not start activities by itself, so each step is built from the intent
        // the previous one recorded. The host's purchase intent starts the proxy, and the proxy's
        // intent starts the stub purchase screen.
        val proxy = Robolectric.buildActivity(ProxyBillingActivity::class.java, nextStarted(host)).setup().get()
        val store = Robolectric.buildActivity(StubPlayPurchaseActivity::class.java, nextStarted(proxy)).setup().get()
        // The stub screen's result code and data go back to the proxy under the request code of
        // its last intent-sender request. This completes the purchase flow the host is waiting on.
        shadowOf(proxy).callOnActivityResult(shadowOf(proxy).lastIntentSenderRequest.requestCode, shadowOf(store).resultCode, shadowOf(store).resultIntent)
    }

    /** The orders the purchases made on the backend stand-in: each stays unpaid. */
    private fun assertOrdersUnpaid(count: Int) {
        // count is the number of purchases made in the test. Every order must still have a pending
        // payment status.
        assertEquals(count, server.state.orders.size)
        assertTrue(server.state.orders.values.all { it["paymentStatus"] == "BILLING_PAYMENT_STATUS_PENDING" })
    }

    @Test
    fun topUpListsTheCreditPacksAndAPickEndsUnpaid() {
        val user = signIn("ada@example.com")
        val credits = user.credits
        val topUp = Robolectric.buildActivity(CreditTopUpActivity::class.java, fromProfile(R.id.cardCreditsUnsubscribed)).setup().get()
        val list = topUp.findViewById<RecyclerView>(R.id.list)
        // Two credit packs are expected. The texts of the list's rows must include both amounts
        // and both prices.
        idleUntil { list.childCount == 2 }
        assertTrue(texts(list).toString(), texts(list).containsAll(listOf("100 credits", "$4.99", "500 credits", "$19.99")))
        // The second pack is bought.
        list.getChildAt(1).findViewById<View>(R.id.buy).performClick()
        throughTheStore(topUp)
        val status = topUp.findViewById<TextView>(R.id.status)
        // The cancelled purchase shows in the screen's status text, and the user's credits stay
        // the same.
        idleUntil { status.text.toString() == topUp.getString(R.string.pricing_subscribe_canceled) }
        assertEquals(credits, user.credits)
        assertOrdersUnpaid(1)
    }

    @Test
    fun pricingFromTheUpgradeButtonShowsThePlansAndItsButtonEndsUnpaid() {
        signIn("bo@example.com")
        val intent = fromProfile(R.id.btnUpgrade)
        // The upgrade button opens pricing on the ultimate tier.
        assertEquals("ultimate", intent.getStringExtra("tier"))
        val pricing = Robolectric.buildActivity(PricingDetailActivity::class.java, intent).setup().get()
        idleUntil { pricing.pageItems.isNotEmpty() }
        assertEquals(listOf(PricingTier.BASIC, PricingTier.PRO, PricingTier.CREATOR, PricingTier.ULTIMATE), pricing.pageItems)
        // The pager starts on the page of the requested tier.
        assertEquals(pricing.pageItems.indexOf(PricingTier.ULTIMATE), pricing.binding.viewPager.currentItem)
        // The ULTIMATE page fragment is found among the activity's fragments so that its own CTA
        // button can be clicked.
        val page = pricing.supportFragmentManager.fragments.filterIsInstance<PricingDetailFragment>().first { it.tier == PricingTier.ULTIMATE }
        page.requireView().findViewById<View>(R.id.btnCta).performClick()
        throughTheStore(pricing)
        idleUntil { ShadowToast.getTextOfLatestToast() == pricing.getString(R.string.pricing_subscribe_canceled) }
        assertOrdersUnpaid(1)
    }

    @Test
    fun subscriptionListsThePlansSubscribeEndsUnpaidAndRestoreFindsNothing() {
        val user = signIn("cy@example.com")
        val credits = user.credits
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The subscription screen is opened from the route's intent, not from the profile tab.
        val intent = NavigatorHolder().intentFor(app, Route.Subscription)!!
        val subscription = Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get()
        val plans = subscription.findViewById<RecyclerView>(R.id.subscriptionPlanList)
        // The plans of the period the screen opens on, with the store's titles and prices.
        idleUntil { plans.childCount > 0 }
        assertTrue(texts(plans).toString(), texts(plans).any { it.startsWith("$") })
        val subscribe = subscription.findViewById<View>(R.id.subscribeButton)
        // The click waits until the subscribe button is enabled.
        idleUntil { subscribe.isEnabled }
        subscribe.performClick()
        throughTheStore(subscription)
        // After the cancelled result, the button is enabled again and the progress view is hidden.
        idleUntil { subscribe.isEnabled && subscription.findViewById<View>(R.id.subscriptionProgress).visibility == View.GONE }
        assertOrdersUnpaid(1)
        subscription.findViewById<View>(R.id.restoreButton).performClick()
        // Restore finds no active subscription, and the credits are unchanged.
        idleUntil { ShadowToast.getTextOfLatestToast() == "No active subscriptions found" }
        assertEquals(credits, user.credits)
    }

    @Test
    fun billingManagementShowsThePlanAndPointsAFreeAccountToTheWeb() {
        signIn("di@example.com")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The plan name shown comes from the "plan_name" extra.
        val billing = Robolectric.buildActivity(BillingActivity::class.java, Intent(app, BillingActivity::class.java).putExtra("plan_name", "Pro")).setup().get()
        assertEquals("Pro", billing.findViewById<TextView>(R.id.tvPlanName).text.toString())
        billing.findViewById<View>(R.id.btnManageBilling).performClick()
        // Managing billing shows a toast that points to the web.
        idleUntil { ShadowToast.getTextOfLatestToast() == billing.getString(R.string.subscription_manage_on_web) }
    }
}
