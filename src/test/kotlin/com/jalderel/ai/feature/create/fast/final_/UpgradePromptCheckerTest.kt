/*
 * Tests UpgradePromptChecker, which chooses between downloading the current video and showing an
 * upgrade prompt. A counting PaymentService shows when the never-opened-member query is made.
 * Premium and logged-out sessions skip the query, a successful answer is cached per session token,
 * and a failed query leads to download without being cached.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.payment.BoostPack
import com.jalderel.ai.spec.payment.CouponGrantStatus
import com.jalderel.ai.spec.payment.MembershipDetail
import com.jalderel.ai.spec.payment.PaymentService
import com.jalderel.ai.spec.session.Session
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class UpgradePromptCheckerTest {

    /**
     * Counts checkNeverOpenedMember calls and returns a settable answer; the other members throw
     * if used.
     */
    private class CountingPayment(var answer: Result<Boolean>) : PaymentService {
        var calls = 0
        override suspend fun checkNeverOpenedMember(): Result<Boolean> { calls++; return answer }
        override suspend fun getMembershipDetail(): Result<MembershipDetail> = error("unused")
        override suspend fun genCustomerPortalLink(returnUrl: String): Result<String> = error("unused")
        override suspend fun listBoostPacks(): Result<List<BoostPack>> = error("unused")
        override suspend fun switchPlan(planSn: String): Result<Unit> = error("unused")
        override suspend fun attachCoupon(activityId: String): Result<CouponGrantStatus> = error("unused")
    }

    @Test
    fun premiumAndLoggedOutDownloadWithoutQuery() = runBlocking {
        val payment = CountingPayment(Result.success(true))
        val checker = UpgradePromptChecker(payment)
        // A premium session downloads directly.
        assertEquals(PostLayoutRunnable.DOWNLOAD_CURRENT, checker.shouldShowUpgradePrompt(Session("t", isPremium = true)))
        // A default Session is the logged-out case, and it also downloads without a query.
        assertEquals(PostLayoutRunnable.DOWNLOAD_CURRENT, checker.shouldShowUpgradePrompt(Session()))
        assertEquals(0, payment.calls)
    }

    @Test
    fun neverPaidShowsPromptAndIsCachedPerToken() = runBlocking {
        val payment = CountingPayment(Result.success(true))
        val checker = UpgradePromptChecker(payment)
        assertEquals(PostLayoutRunnable.SHOW_UPGRADE_PROMPT, checker.shouldShowUpgradePrompt(Session("a")))
        // Asking again for token a reuses the cached answer, so the service has been called once.
        assertEquals(PostLayoutRunnable.SHOW_UPGRADE_PROMPT, checker.shouldShowUpgradePrompt(Session("a")))
        assertEquals(1, payment.calls)
        // A new token b is queried afresh, and a false answer leads to download.
        payment.answer = Result.success(false)
        assertEquals(PostLayoutRunnable.DOWNLOAD_CURRENT, checker.shouldShowUpgradePrompt(Session("b")))
        assertEquals(2, payment.calls)
    }

    @Test
    fun failedQueryDownloadsAndIsNotCached() = runBlocking {
        val payment = CountingPayment(Result.failure(IllegalStateException("offline")))
        val checker = UpgradePromptChecker(payment)
        // A failed query leads to download.
        assertEquals(PostLayoutRunnable.DOWNLOAD_CURRENT, checker.shouldShowUpgradePrompt(Session("a")))
        payment.answer = Result.success(true)
        // The failure was not cached, so the same token queries again and now gets the prompt.
        assertEquals(PostLayoutRunnable.SHOW_UPGRADE_PROMPT, checker.shouldShowUpgradePrompt(Session("a")))
        assertEquals(2, payment.calls)
    }
}
