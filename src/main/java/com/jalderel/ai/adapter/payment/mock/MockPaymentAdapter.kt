/*
 * Stubs the payment service with fixed successful results after a short coroutine delay, so
 * callers can exercise their suspend and Result handling without a backend. No call changes state,
 * so calls may come in any order or repeat and give the same output.
 */
package com.jalderel.ai.adapter.payment.mock

import com.jalderel.ai.spec.payment.BoostPack
import com.jalderel.ai.spec.payment.CouponGrantStatus
import com.jalderel.ai.spec.payment.MembershipDetail
import com.jalderel.ai.spec.payment.PaymentService
import kotlinx.coroutines.delay

/** 模拟的付费服务,返回一份未开通会员的用户详情。 */
class MockPaymentAdapter : PaymentService {

    /**
     * Reports true, which fits the non-premium detail below.
     */
    override suspend fun checkNeverOpenedMember(): Result<Boolean> {
        delay(200L)
        return Result.success(true)
    }

    override suspend fun getMembershipDetail(): Result<MembershipDetail> {
        // Lookups wait 200 ms and actions 300 ms; delay suspends rather than blocking the thread.
        delay(200L)
        // With isPremium false, every subscription and quota field is null, so callers must cope
        // with nulls.
        return Result.success(
            MembershipDetail(
                isPremium = false,
                subscriptionStatus = null,
                planType = null,
                price = null,
                startTimestampMs = null,
                endTimestampMs = null,
                renewalRemainTimeMs = null,
                creationRemainTime = null,
                workoutRemainTime = null,
            )
        )
    }

    /**
     * discountPercent is null for the smallest pack, so callers must handle a pack with no bonus.
     */
    override suspend fun listBoostPacks(): Result<List<BoostPack>> {
        delay(200L)
        return Result.success(
            listOf(
                BoostPack(planSn = "boost_small", credits = 500, price = "$4.99", discountPercent = null),
                BoostPack(planSn = "boost_medium", credits = 1500, price = "$12.99", discountPercent = 10),
                BoostPack(planSn = "boost_large", credits = 5000, price = "$39.99", discountPercent = 20),
            )
        )
    }

    override suspend fun genCustomerPortalLink(returnUrl: String): Result<String> {
        // Builds the link by appending returnUrl after a fixed query key; no session is created.
        delay(300L)
        return Result.success("https://billing.stripe.com/p/session/mock?return_url=$returnUrl")
    }

    override suspend fun switchPlan(planSn: String): Result<Unit> {
        delay(300L)
        // Mock 无副作用
        return Result.success(Unit)
    }

    /**
     * Every activityId gets SUCCESS, so repeated or unknown ids are never rejected.
     */
    override suspend fun attachCoupon(activityId: String): Result<CouponGrantStatus> {
        delay(300L)
        return Result.success(CouponGrantStatus.SUCCESS)
    }
}
