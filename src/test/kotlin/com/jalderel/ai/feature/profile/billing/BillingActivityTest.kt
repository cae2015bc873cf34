/*
 * Runs BillingActivity under Robolectric, with Koin supplying in-test PaymentService and
 * UserService. Payments returns one fixed membership with a price and a portal link; Users returns
 * whatever provider value it is built with. open starts Koin and then builds the activity, so Koin
 * has to be stopped before the next open. settle polls because the activity's work finishes off
 * the main thread. The test checks the shown price and plan name, then the two outcomes of the
 * manage-billing button.
 */
package com.jalderel.ai.feature.profile.billing

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jalderel.ai.R
import com.jalderel.ai.spec.payment.BoostPack
import com.jalderel.ai.spec.payment.CouponGrantStatus
import com.jalderel.ai.spec.payment.MembershipDetail
import com.jalderel.ai.spec.payment.PaymentService
import com.jalderel.ai.spec.user.CreditFilter
import com.jalderel.ai.spec.user.CreditHistoryPage
import com.jalderel.ai.spec.user.UserProfile
import com.jalderel.ai.spec.user.UserService
import kotlinx.coroutines.flow.Flow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BillingActivityTest {
    /**
     * Only the members the activity calls here return values; the rest throw through error, so any
     * unexpected call fails the test.
     */
    private class Payments : PaymentService {
        override suspend fun checkNeverOpenedMember(): Result<Boolean> = error("unused")
        /**
         * Of these positional fields, only the price string is checked, against tvPrice.
         */
        override suspend fun getMembershipDetail() =
            Result.success(MembershipDetail(true, "active", 2, "$9.99", null, 1_700_000_000_000L, null, null, null))
        /**
         * returnUrl is ignored; the same link comes back every time and is expected as the data of
         * the started intent.
         */
        override suspend fun genCustomerPortalLink(returnUrl: String) = Result.success("https://portal.example/session")
        override suspend fun listBoostPacks(): Result<List<BoostPack>> = error("unused")
        override suspend fun switchPlan(planSn: String): Result<Unit> = error("unused")
        override suspend fun attachCoupon(activityId: String): Result<CouponGrantStatus> = error("unused")
    }

    /** Reports which payment provider the account uses ("1" is the web portal's). */
    private class Users(val stripe: String) : UserService {
        override suspend fun getWhichStripe() = Result.success(stripe)
        override suspend fun getProfile(): Result<UserProfile> = error("unused")
        override suspend fun updateNickname(nickname: String): Result<UserProfile> = error("unused")
        override suspend fun updateAvatar(avatarUrl: String): Result<UserProfile> = error("unused")
        override suspend fun getCredits(): Result<Int> = error("unused")
        override suspend fun getCreditHistory(filter: CreditFilter, startTime: Long?, endTime: Long?, page: Int, pageSize: Int): Result<CreditHistoryPage> = error("unused")
        override fun currentProfile(): Flow<UserProfile?> = error("unused")
    }

    /**
     * startKoin throws if a Koin context is already running, so each test ends by stopping it.
     */
    @After
    fun tearDown() = stopKoin()

    private fun open(stripe: String): BillingActivity {
        // Both services are registered as singletons for the activity to resolve through Koin.
        startKoin { modules(module { single<PaymentService> { Payments() }; single<UserService> { Users(stripe) } }) }
        // The plan_name extra is exactly the text that tvPlanName is expected to show.
        val intent = Intent(RuntimeEnvironment.getApplication(), BillingActivity::class.java).putExtra("plan_name", "pro")
        return Robolectric.buildActivity(BillingActivity::class.java, intent).setup().get()
    }

    /** Commands run on Dispatchers.IO; lets them finish and the main looper render the result. */
    private fun settle(until: () -> Boolean) {
        // At most 100 rounds of idle, check and 20 ms sleep, about two seconds in total. It
        // returns without failing, so a timeout surfaces as the failed assertion that follows.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun thePlanShowsItsPriceAndThePortalOpensOnlyForWebSubscriptions() {
        val web = open(stripe = "1")
        val price = web.findViewById<TextView>(R.id.tvPrice)
        // The price view becomes visible only once the membership detail has been rendered.
        settle { price.visibility == View.VISIBLE }
        assertEquals("$9.99", price.text.toString())
        assertEquals("pro", web.findViewById<TextView>(R.id.tvPlanName).text.toString())

        web.findViewById<View>(R.id.btnManageBilling).performClick()
        // peekNextStartedActivity leaves the intent in place, so the read below still finds it;
        // nextStartedActivity consumes it.
        settle { shadowOf(web).peekNextStartedActivity() != null }
        assertEquals("https://portal.example/session", shadowOf(web).nextStartedActivity.dataString)
        // open calls startKoin again, so the first context has to be stopped here.
        stopKoin()

        // Any provider value other than the web one makes the button show the manage-on-web hint
        // instead of opening a link.
        val store = open(stripe = "0")
        store.findViewById<View>(R.id.btnManageBilling).performClick()
        settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(store.getString(R.string.subscription_manage_on_web), ShadowToast.getTextOfLatestToast())
    }
}
