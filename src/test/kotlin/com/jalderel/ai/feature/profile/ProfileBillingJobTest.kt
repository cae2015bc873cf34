package com.jalderel.ai.feature.profile

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.profile.billing.BillingActivity
import com.jalderel.ai.feature.profile.credits.CreditTopUpActivity
import com.jalderel.ai.feature.profile.pricing.PricingDetailActivity
import com.jalderel.ai.feature.profile.subscription.SubscriptionActivity
import com.jalderel.ai.spec.route.Route
import navigation.NavigatorHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

/**
 * Job 5, paying: top up, pricing and subscription load the backend's catalog and then ask Play Billing, which this host
 * does not have, so each shows the catalog failure and grants nothing; billing management answers from the member info.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ProfileBillingJobTest : AppJobTest() {

    private fun fromProfile(id: Int): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_profile).performClick()
        idleUntil { main.findViewById<View>(id).isShown }
        main.findViewById<View>(id).performClick()
        return nextStarted(main)
    }

    @Test
    fun topUpFromTheCreditsCardShowsTheStoreFailureAndGrantsNothing() {
        val user = signIn("ada@example.com")
        val credits = user.credits
        val topUp = Robolectric.buildActivity(CreditTopUpActivity::class.java, fromProfile(R.id.cardCreditsUnsubscribed)).setup().get()
        val status = topUp.findViewById<TextView>(R.id.status)
        idleUntil { status.text.toString() == topUp.getString(R.string.billing_catalog_failed) }
        assertEquals(credits, user.credits)
    }

    @Test
    fun pricingFromTheUpgradeButtonShowsTheStoreFailureWithRetry() {
        signIn("bo@example.com")
        val intent = fromProfile(R.id.btnUpgrade)
        assertEquals("ultimate", intent.getStringExtra("tier"))
        val pricing = Robolectric.buildActivity(PricingDetailActivity::class.java, intent).setup().get()
        idleUntil { pricing.binding.tvCatalogStatus.text.toString() == pricing.getString(R.string.billing_catalog_failed) }
        assertEquals(View.VISIBLE, pricing.binding.tvRetryCatalog.visibility)
    }

    @Test
    fun theSubscriptionRouteShowsTheStoreFailure() {
        signIn("cy@example.com")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val intent = NavigatorHolder().intentFor(app, Route.Subscription)!!
        val subscription = Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get()
        val status = subscription.findViewById<TextView>(R.id.subscriptionStatus)
        idleUntil { status.text.isNotEmpty() && status.text.toString() != subscription.getString(R.string.billing_loading_products) }
        assertTrue(status.text.toString(), status.text.startsWith("Billing setup failed"))
    }

    @Test
    fun billingManagementShowsThePlanAndPointsAFreeAccountToTheWeb() {
        signIn("di@example.com")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val billing = Robolectric.buildActivity(BillingActivity::class.java, Intent(app, BillingActivity::class.java).putExtra("plan_name", "Pro")).setup().get()
        assertEquals("Pro", billing.findViewById<TextView>(R.id.tvPlanName).text.toString())
        billing.findViewById<View>(R.id.btnManageBilling).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == billing.getString(R.string.subscription_manage_on_web) }
    }
}
